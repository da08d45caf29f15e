// Stand-in for the gauge library's GaugeConstraint (no registry serves it).
package com.klg.jclass.swing.gauge;

/**
 * Where a tick label goes: on which gauge.
 */
public class GaugeConstraint{
   private final JCGauge gauge;

   public GaugeConstraint( JCGauge gauge ){
      this.gauge = gauge;
   }

   public JCGauge getGauge(){
      return gauge;
   }
}
