/*
 * Checks the panel GaugeNeedlePanel builds over a PBasedModel. When the panel opens, properties
 * -4406 to -4409 set the style, length, width and colour widgets. Each later widget change is
 * written straight back into the same model, with no separate save.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedModel;
import candle.kjr.panel.CPanel;
import java.util.Locale;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import org.junit.Test;

public class GaugeNeedlePanelTest
{
	/**
	 * Each test puts its properties here before open; the widget listeners write into this same
	 * model.
	 */
	private final PBasedModel state = new PBasedModel();
	private CPanel panel;

	private Object part(String name)
	{
		return panel.getComponent(name);
	}

	private void open()
	{
		// The first child of the needle panel is the CPanel whose named components part looks up.
		panel = (CPanel) new GaugeNeedlePanel(state).getComponent(0);
	}

	@Test
	public void showsTheStateAndWritesEachChoiceIntoIt()
	{
		state.putProperty("-4406", "KFWz001204");
		state.putProperty("-4407", Double.valueOf(0.3));
		state.putProperty("-4408", Integer.valueOf(5));
		state.putProperty("-4409", "red");
		Locale locale = Locale.getDefault();
		// The German locale holds only while the panel is built, so the labels formatted then use
		// a decimal comma. The finally block restores the old locale even if construction throws.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			open();
		}
		finally
		{
			Locale.setDefault(locale);
		}
		// The length slider works in hundredths: 0.3 sits at tick 30 and is labelled "0,3", and
		// setting it to 80 stores 0.8.
		assertEquals("0,3", ((JLabel) ((JSlider) part("GN_LENGTH_SLIDER")).getLabelTable().get(30)).getText());
		assertEquals("Triangle", ((JComboBox) part("GN_STYLE_COMBO")).getSelectedItem());
		assertEquals(30, ((JSlider) part("GN_LENGTH_SLIDER")).getValue());
		assertEquals(5, ((JSlider) part("GN_WIDTH_SLIDER")).getValue());
		assertEquals("red", ((JComboBox) part("GN_COLOR_COMBO")).getSelectedItem());

		((JComboBox) part("GN_STYLE_COMBO")).setSelectedItem("Arrow");
		((JSlider) part("GN_LENGTH_SLIDER")).setValue(80);
		((JSlider) part("GN_WIDTH_SLIDER")).setValue(7);
		((JComboBox) part("GN_COLOR_COMBO")).setSelectedItem("blue");
		assertEquals("KFWz001202", state.getProperty("-4406"));
		assertEquals(Double.valueOf(0.8), state.getProperty("-4407"));
		assertEquals(Integer.valueOf(7), state.getProperty("-4408"));
		assertEquals("blue", state.getProperty("-4409"));
	}

	@Test
	public void defaultsUnknownColourAndTheStyleWithoutWidth()
	{
		state.putProperty("-4409", "10,20,30");
		open();
		assertEquals("Tapered", ((JComboBox) part("GN_STYLE_COMBO")).getSelectedItem());
		// With no length or width in the model, opening writes the defaults 0.65 and 12 into it.
		assertEquals(Double.valueOf(0.65), state.getProperty("-4407"));
		assertEquals(Integer.valueOf(12), state.getProperty("-4408"));
		JComboBox colours = (JComboBox) part("GN_COLOR_COMBO");
		// A colour the list does not hold is added as the first item and selected.
		assertEquals("10,20,30", colours.getItemAt(0));
		assertEquals("10,20,30", colours.getSelectedItem());
		// The width pane shows for the default Tapered style and hides once Line is chosen.
		assertTrue(((CPanel) panel).getComponent("GN_WIDTH_PANE").isVisible());
		((JComboBox) part("GN_STYLE_COMBO")).setSelectedItem("Line");
		assertFalse(panel.getComponent("GN_WIDTH_PANE").isVisible());
		assertEquals("KFWz001203", state.getProperty("-4406"));
	}
}
