// Stand-in for the gauge library's JCAbstractScale (no registry serves it).
package com.klg.jclass.swing.gauge;

import java.util.ArrayList;

/**
 * A gauge's scale: the range of values and its ticks.
 */
public class JCAbstractScale{
   final double min;
   private final double max;
   final ArrayList<JCTick> ticks = new ArrayList<>();

   public JCAbstractScale( double min, double max ){
      this.min = min;
      this.max = max;
   }

   public double getMax(){
      return max;
   }

   public void addTick( JCTick tick ){
      ticks.add( tick );
   }
}
