// Stand-in for the gauge library's JCGauge (no registry serves it).
package com.klg.jclass.swing.gauge;

import java.awt.Graphics;
import javax.swing.JComponent;

/**
 * A gauge over a scale; it draws a mark and the generator's label at each tick.
 */
public abstract class JCGauge extends JComponent{
   private final JCAbstractScale scale;

   protected JCGauge( JCAbstractScale scale ){
      this.scale = scale;
   }

   public JCAbstractScale getScale(){
      return scale;
   }

   /**
    * Draws the mark of value and its label (null: none).
    */
   abstract void paintTick( Graphics g, double value, JComponent label );

   protected void paintComponent( Graphics g ){
      GaugeConstraint constraint = new GaugeConstraint( this );
      for ( JCTick tick : scale.ticks )
         for ( double v = tick.start; v <= scale.getMax() + tick.increment / 1e6; v += tick.increment )
            paintTick( g, v, tick.generator == null ? null : tick.generator.makeLabel( tick, v, constraint ) );
   }
}
