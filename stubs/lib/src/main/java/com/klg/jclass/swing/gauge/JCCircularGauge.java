// Stand-in for the gauge library's JCCircularGauge (no registry serves it).
package com.klg.jclass.swing.gauge;

import java.awt.Color;
import java.awt.Graphics;
import javax.swing.JComponent;

/**
 * A round gauge: its scale runs clockwise from the top round the full circle (so the maximum
 * falls on the minimum), or over the top half from left to right.
 */
public class JCCircularGauge extends JCGauge{
   public enum GaugeType{ FULL_CIRCLE, TOP_HALF_CIRCLE }

   private final GaugeType type;

   public JCCircularGauge( GaugeType type, JCAbstractScale scale ){
      super( scale );
      this.type = type;
   }

   public GaugeType getGaugeType(){
      return type;
   }

   protected void paintComponent( Graphics g ){
      g.setColor( Color.black );
      int r = radius();
      g.drawArc( getWidth() / 2 - r, centerY() - r, 2 * r, 2 * r, 0, type == GaugeType.FULL_CIRCLE ? 360 : 180 );
      super.paintComponent( g );
   }

   private int radius(){
      return Math.min( getWidth() / 2, type == GaugeType.FULL_CIRCLE ? getHeight() / 2 : getHeight() ) - 4;
   }

   private int centerY(){
      return type == GaugeType.FULL_CIRCLE ? getHeight() / 2 : getHeight() - 4;
   }

   void paintTick( Graphics g, double value, JComponent label ){
      double share = (value - getScale().min) / (getScale().getMax() - getScale().min);
      double angle = Math.toRadians( type == GaugeType.FULL_CIRCLE ? 90 - 360 * share : 180 - 180 * share );
      double cos = Math.cos( angle );
      double sin = -Math.sin( angle );
      int r = radius();
      int x = getWidth() / 2;
      int y = centerY();
      g.setColor( Color.black );
      g.drawLine( x + (int)(cos * r), y + (int)(sin * r), x + (int)(cos * (r - 6)), y + (int)(sin * (r - 6)) );
      if ( label == null )
         return;
      label.setSize( label.getPreferredSize() );
      int lx = x + (int)(cos * (r - 12)) - label.getWidth() / 2 - (int)(cos * label.getWidth() / 2);
      int ly = y + (int)(sin * (r - 12)) - label.getHeight() / 2 - (int)(sin * label.getHeight() / 2);
      Graphics part = g.create( lx, ly, label.getWidth(), label.getHeight() );
      label.print( part );
      part.dispose();
   }
}
