// Stand-in for the chart library's LabelledChartDataModel (no registry serves it).
package com.klg.jclass.chart;

/**
 * A data source that also names its points and series (null where it has none).
 */
public interface LabelledChartDataModel extends ChartDataModel{
   String[] getPointLabels();

   String[] getSeriesLabels();
}
