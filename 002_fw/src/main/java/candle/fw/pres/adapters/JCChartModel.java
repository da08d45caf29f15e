package candle.fw.pres.adapters;

import com.klg.jclass.chart.ChartDataModel;

/**
 * A chart's data source; this one has no series (the chart of no table).
 */
public class JCChartModel implements ChartDataModel
{
	public int getNumSeries()
	{
		return 0;
	}

	public double[] getYSeries(int index)
	{
		return new double[0];
	}
}
