package candle.fw.pres.adapters;

import com.klg.jclass.chart.JCLabelGenerator;

/**
 * Labels the points of an axis with no categories by their number, from 1.
 */
public class JCDefaultChartLabelGenerator implements JCLabelGenerator
{
	public Object makeLabel(double value, int precision)
	{
		return String.valueOf(Math.round(value) + 1);
	}
}
