// Stand-in for the chart library's JCLabelGenerator (no registry serves it).
package com.klg.jclass.chart;

/**
 * Makes an axis label for a value shown with precision decimals.
 */
public interface JCLabelGenerator{
   Object makeLabel( double value, int precision );
}
