// Stand-in for the gauge library's JCTick (no registry serves it).
package com.klg.jclass.swing.gauge;

/**
 * Ticks on a scale from start every increment up to the scale's maximum, each labelled by the
 * generator (unlabelled when it is null).
 */
public class JCTick{
   final double start;
   final double increment;
   final JCLabelGenerator generator;

   public JCTick( double start, double increment, JCLabelGenerator generator ){
      this.start = start;
      this.increment = increment;
      this.generator = generator;
   }
}
