// Stand-in for the gauge library's JCLabelGenerator (no registry serves it).
package com.klg.jclass.swing.gauge;

import javax.swing.JComponent;

/**
 * Makes the label a gauge shows at a tick value.
 */
public interface JCLabelGenerator{
   JComponent makeLabel( JCTick tick, double value, GaugeConstraint constraint );
}
