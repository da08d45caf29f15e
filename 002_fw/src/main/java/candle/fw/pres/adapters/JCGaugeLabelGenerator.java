/*
 * Builds the Swing labels a JClass gauge draws beside its ticks, using the colour, font,
 * orientation and decimal precision stored by the setters beforehand. makeLabel reads the gauge
 * and its scale maximum from the constraint, formats the tick value, and returns either an empty
 * label or a styled one.
 */
package candle.fw.pres.adapters;

import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.klg.jclass.swing.gauge.GaugeConstraint;
import com.klg.jclass.swing.gauge.JCAbstractScale;
import com.klg.jclass.swing.gauge.JCCircularGauge;
import com.klg.jclass.swing.gauge.JCGauge;
import com.klg.jclass.swing.gauge.JCLabelGenerator;
import com.klg.jclass.swing.gauge.JCTick;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JCGaugeLabelGenerator implements JCLabelGenerator
{
	static Unit unit=null;

	public void setLabelColor( java.awt.Color color )
	{
		this.color = color;
	}

	public void setLabelFont( Font font )
	{
		this.font = font;
	}

	public void setLabelOrientation( String orientation )
	{
		// Only the two bundle strings are recognised; any other text leaves the current
		// orientation unchanged, and a null orientation throws NullPointerException.
		if( orientation.equals( bundle.getString( "KFWz001414" ) ) )
		{
			iOrientation = 0;
		}
		else if( orientation.equals( bundle.getString( "KFWz001415" ) ) )
		{
			iOrientation = 3;
		}
	}

	public void setPrecision( int precision )
	{
		this.precision = precision;
	}

	public JComponent makeLabel( JCTick tick, double value, GaugeConstraint constraint )
	{
		JLabel label = null;
		JCGauge gauge = null;
		JCCircularGauge.GaugeType type = null;

		double max;

		// Any failure reading the gauge or scale, including a scale that is not a JCAbstractScale,
		// yields a blank label.
		try
		{
			gauge = constraint.getGauge();
			max=((JCAbstractScale)gauge.getScale()).getMax();

			if( gauge instanceof JCCircularGauge )
			{
				type = ((JCCircularGauge)gauge).getGaugeType();
			}
		}
		catch( Exception e )
		{
			return new JLabel( "" );
		}

		DecimalFormat df = new DecimalFormat();
		String tickLabel;

		// The tick label at or above the maximum value is hidden on a full-circle gauge
		df.setMaximumFractionDigits(precision);
		df.setMinimumFractionDigits(precision);
		df.setGroupingUsed(false);
		tickLabel= df.format(value);

		// The rounded value is compared, not the raw one: with precision 0 and max 100, a tick at
		// 99.6 formats as "100", parses back to 100 and is blanked.
		if (df.parse(tickLabel, new ParsePosition(0)).doubleValue()>= max && type!=null && type==JCCircularGauge.GaugeType.FULL_CIRCLE)
		{
			label=new JLabel("");
		}
		else
		{
			label= new JLabel( tickLabel);
			if( color != null )
			{
				label.setForeground( color );
			}
			if( font != null )
			{
				// A new Font is built from the name, style and size, so each label gets its own
				// instance.
				label.setFont( new Font( font.getFontName(), font.getStyle(), font.getSize() ) );
			}

			// Zero means no rotation; any other stored orientation goes to RotatedLabelUI.
			if( iOrientation != 0 )
			{
				label.setUI( new RotatedLabelUI( iOrientation ) );
			}
		}

		return label;
	}

	private java.awt.Color color = null;
	private Font font = null;
	private int iOrientation = 0;
	private int precision = 0;
    private static Bundle bundle = KfwBundle.getBundle();
}
