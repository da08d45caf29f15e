/*
 * Checks the text, colour, font and orientation of the tick labels a JCGaugeLabelGenerator makes
 * for JClass circular gauges over a 0 to 100 scale, and that a constraint with no gauge gives an
 * empty label.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.swing.gauge.GaugeConstraint;
import com.klg.jclass.swing.gauge.JCAbstractScale;
import com.klg.jclass.swing.gauge.JCCircularGauge;
import java.awt.Color;
import java.awt.Font;
import java.util.Locale;
import javax.swing.JLabel;
import org.junit.Test;

public class JCGaugeLabelGeneratorTest
{
	/**
	 * Wraps a new circular gauge of the given type in a GaugeConstraint and asks for the label at
	 * value, passing null as the first argument; the result is cast to JLabel.
	 */
	private static JLabel label(JCGaugeLabelGenerator g, JCCircularGauge.GaugeType type, double value)
	{
		return (JLabel) g.makeLabel(null, value, new GaugeConstraint(new JCCircularGauge(type, new JCAbstractScale(0, 100))));
	}

	@Test
	public void labelsTicksWithThePrecisionColourAndFont()
	{
		JCGaugeLabelGenerator g = new JCGaugeLabelGenerator();
		// Precision 2 gives two decimals, so 1234.5 shows as "1234.50".
		g.setPrecision(2);
		g.setLabelColor(Color.red);
		g.setLabelFont(new Font("Dialog", Font.BOLD, 9));
		JLabel l = label(g, JCCircularGauge.GaugeType.TOP_HALF_CIRCLE, 1234.5);
		assertEquals("1234.50", l.getText());
		assertEquals(Color.red, l.getForeground());
		assertEquals(9, l.getFont().getSize());
		// The default locale is switched to Germany, so the comma in "12,50" comes from the
		// default locale; restoring it in finally keeps a failed assertion from leaving later
		// tests in German.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals("12,50", label(g, JCCircularGauge.GaugeType.FULL_CIRCLE, 12.5).getText());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void fullCircleBlanksTheTopLabel()
	{
		JCGaugeLabelGenerator g = new JCGaugeLabelGenerator();
		// With the default precision 99.4 shows as "99", while on a full circle 99.6, which rounds
		// to the scale's top of 100, shows blank.
		assertEquals("", label(g, JCCircularGauge.GaugeType.FULL_CIRCLE, 99.6).getText());
		assertEquals("99", label(g, JCCircularGauge.GaugeType.FULL_CIRCLE, 99.4).getText());
	}

	@Test
	public void verticalOrientationTurnsTheLabel()
	{
		JCGaugeLabelGenerator g = new JCGaugeLabelGenerator();
		g.setLabelOrientation("Vertical");
		JLabel l = label(g, JCCircularGauge.GaugeType.TOP_HALF_CIRCLE, 12345);
		assertTrue(l.getUI() instanceof RotatedLabelUI);
		// A rotated label of "12345" reports a preferred height greater than its width.
		assertTrue(l.getPreferredSize().height > l.getPreferredSize().width);
		// Of the values tried, only "Horizontal" gives an unrotated label; an unrecognised value
		// is rotated like "Vertical".
		g.setLabelOrientation("unknown");
		assertTrue(label(g, JCCircularGauge.GaugeType.FULL_CIRCLE, 5).getUI() instanceof RotatedLabelUI);
		g.setLabelOrientation("Horizontal");
		assertTrue(!(label(g, JCCircularGauge.GaugeType.FULL_CIRCLE, 5).getUI() instanceof RotatedLabelUI));
	}

	@Test
	public void unreadableGaugeGivesAnEmptyLabel()
	{
		// A GaugeConstraint with a null gauge gives an empty label instead of an exception.
		assertEquals("", ((JLabel) new JCGaugeLabelGenerator().makeLabel(null, 5, new GaugeConstraint(null))).getText());
	}
}
