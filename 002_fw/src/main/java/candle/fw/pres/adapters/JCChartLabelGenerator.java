package candle.fw.pres.adapters;

import com.klg.jclass.chart.JCLabelGenerator;

import java.text.NumberFormat;

/**
 * Labels a value with the given number of decimals, grouped ("1,234.50").
 */
public class JCChartLabelGenerator implements JCLabelGenerator
{
	public Object makeLabel(double value, int precision)
	{
		NumberFormat f = NumberFormat.getInstance();
		f.setMinimumFractionDigits(precision);
		f.setMaximumFractionDigits(precision);
		return f.format(value);
	}
}
