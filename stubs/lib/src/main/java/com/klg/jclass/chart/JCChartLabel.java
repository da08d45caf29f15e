// Stand-in for the chart library's JCChartLabel (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Graphics;
import java.awt.Point;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A label over the chart. A dwell label is not drawn; any other is drawn at its coordinate plus
 * its offset: left of and below the coordinate with anchor 8, right of and above it otherwise.
 */
public class JCChartLabel{
   private JComponent component;
   private boolean dwell;
   private Point coord = new Point();
   private Point offset = new Point();
   private int anchor;

   public JCChartLabel( String text ){
      setComponent( new JLabel( text ) );
   }

   public JComponent getComponent(){
      return component;
   }

   public void setComponent( JComponent component ){
      component.setSize( component.getPreferredSize() );
      this.component = component;
   }

   public void setDwellLabel( boolean dwell ){
      this.dwell = dwell;
   }

   public Point getCoord(){
      return coord;
   }

   public void setCoord( Point coord ){
      this.coord = coord;
   }

   public void setAnchor( int anchor ){
      this.anchor = anchor;
   }

   public void setOffset( Point offset ){
      this.offset = offset;
   }

   // The stand-in places every label at its coordinate, whatever it is attached to.
   public void setAttachMethod( int method ){
   }

   public void setDataView( ChartDataView view ){
   }

   public void setDataIndex( JCDataIndex index ){
   }

   void paint( Graphics g ){
      if ( dwell )
         return;
      int x = coord.x + offset.x - (anchor == 8 ? component.getWidth() : 0);
      int y = coord.y + offset.y - (anchor == 8 ? 0 : component.getHeight());
      Graphics part = g.create( x, y, component.getWidth(), component.getHeight() );
      component.print( part );
      part.dispose();
   }
}
