/*
 * Checks the date picker dialog from DatePanel.xml. pick seeds DATE_SELECTED with a string, lets
 * the handler load it into the calendar, and may change the day of month. After getData and
 * cleanup, it returns the string the handler wrote back.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.kjr.panel.CPanelDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JComponent;
import org.junit.Test;

public class DatePanelHandlerTest
{
	/**
	 * A day of 0 or less leaves the calendar as the handler loaded it, so the result shows how the
	 * input string was read.
	 */
	private static String pick(String initial, int day)
	{
		DatePanelHandler h = new DatePanelHandler();
		CPanelDialog d = new CPanelDialog("candle/fw/pres/dialogs/DatePanel.xml", h);
		PBasedPanelDataPool pool = new PBasedPanelDataPool();
		pool.setInitialValue("DATE_SELECTED", initial);
		h.setData(pool);
		JCCalendarPopupAdapter cal = (JCCalendarPopupAdapter) d.getPanel().getComponent("DATE_DATE");
		// The calendar's text editor is expected to be disabled.
		assertFalse(((JComponent) cal.getEditor().getEditorComponent()).isEnabled());
		if (day > 0)
		{
			Calendar c = (Calendar) cal.getValue();
			c.set(Calendar.DAY_OF_MONTH, day);
			cal.setValue(c);
		}
		h.getData();
		h.cleanup();
		return (String) pool.getCurrentValue("DATE_SELECTED");
	}

	@Test
	public void takesTheDateAndGivesTheChosenOneBack()
	{
		assertEquals("03/20/2026", pick("03/15/2026", 20));
	}

	@Test
	public void unparsableDateKeepsTheDefault()
	{
		// An input that cannot be parsed falls back to today's date, formatted as MM/dd/yyyy.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), pick("garbage", 0));
	}
}
