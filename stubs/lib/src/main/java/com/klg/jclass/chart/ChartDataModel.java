// Stand-in for the chart library's ChartDataModel (no registry serves it).
package com.klg.jclass.chart;

/**
 * A data source: series of values, one per point.
 */
public interface ChartDataModel{
   int getNumSeries();

   double[] getYSeries( int index );
}
