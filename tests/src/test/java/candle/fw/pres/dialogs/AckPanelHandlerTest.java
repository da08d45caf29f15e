/*
 * Drives the acknowledgement dialog built from AckPanel.xml through its handler. Each test gets a
 * fresh handler and panel over a pool that holds the event text, and presses the named buttons
 * with doClick. It then checks either the widgets or the values the handler writes back into the
 * pool once getData and cleanup have run.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.swing.DurationSpinner;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

public class AckPanelHandlerTest
{
	private AckPanelHandler h;
	private CPanel p;
	/**
	 * JUnit makes a new instance for each test, so each test gets its own pool.
	 */
	private PBasedPanelDataPool pool = new PBasedPanelDataPool();

	@Before
	public void open()
	{
		h = new AckPanelHandler();
		p = new CPanelDialog("candle/fw/pres/dialogs/AckPanel.xml", h).getPanel();
		pool.setInitialValue("ACK_EVENT", "Disk full");
		// setData comes after the initial value is put; the first assertion expects the label to
		// show that text with no other call.
		h.setData(pool);
	}

	/**
	 * doClick(0) presses with no visual delay, and the button's action runs at once on the calling
	 * thread.
	 */
	private void click(String name)
	{
		((AbstractButton) p.getComponent(name)).doClick(0);
	}

	private JCCalendarPopupAdapter calendar()
	{
		return (JCCalendarPopupAdapter) p.getComponent("ACK_EXPIRE_CALENDAR");
	}

	@Test
	public void acknowledgeWithNotesTimeStampAndExpiryTime() throws Exception
	{
		assertEquals("Disk full", ((JLabel) p.getComponent("ACK_EVENT")).getText());
		click("ACK_EXPIRE_2HOURS");
		// Two hours is 2 × 3600 × 1000 = 7200000 ms ahead of now, and the check allows up to a
		// minute either way.
		long in = ((Calendar) calendar().getValue()).getTimeInMillis() - System.currentTimeMillis();
		assertTrue(Math.abs(in - 7200000) < 60000);
		click("ACK_EXPIRE_AT_TIME");
		// Choosing an exact time is expected to disable the preset duration buttons.
		assertFalse(p.getComponent("ACK_EXPIRE_2HOURS").isEnabled());
		((JTextField) calendar().getEditor().getEditorComponent()).setText("12/24/2026 10:30");
		// typing as the keyboard does it, on the event thread (the caret follows edits only there)
		final JTextArea notes = (JTextArea) p.getComponent("ACK_NOTE_TEXT");
		// invokeAndWait blocks until the typed text and the insert-time click have run on the
		// event thread, so getData afterwards sees them.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// replaceSelection puts the text in as typing would, and the key listeners then
				// get the matching KEY_TYPED event so they see the keystroke too.
				notes.replaceSelection("k");
				for (KeyListener l : notes.getKeyListeners())
					l.keyTyped(new KeyEvent(notes, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'k'));
				// Insert-time is expected to add a newline and a time stamp with seconds after the
				// note, which the regex below checks.
				click("ACK_PANEL_INSERT_TIME");
			}
		});
		h.getData();
		h.cleanup();
		// The text typed into the calendar editor should come back as EXP_CALENDAR, compared
		// through the same minute-precision pattern.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse("12/24/2026 10:30"),
			((Calendar) pool.getCurrentValue("EXP_CALENDAR")).getTime());
		assertTrue(((String) pool.getCurrentValue("ACK_NOTE_TEXT")).matches("k\n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Boolean.TRUE, pool.getCurrentValue("PANEL_DIRTY"));
	}

	@Test
	public void neverPutsZeroDurationAndCustomEnablesTheSpinner()
	{
		DurationSpinner spinner = (DurationSpinner) (Object) p.getComponent("ACK_EXPIRE_DURATION");
		click("ACK_EXPIRE_8HOURS");
		// The 8-hour preset gives 8 × 3600 = 28800, so the spinner counts seconds; presets leave
		// it disabled.
		assertEquals(28800, spinner.getDuration());
		assertFalse(spinner.isEnabled());
		click("ACK_EXPIRE_NEVER");
		// Never sets a zero duration and shows "Never" in the calendar's editor.
		assertEquals(0, spinner.getDuration());
		assertEquals("Never", ((JTextField) calendar().getEditor().getEditorComponent()).getText());
		click("ACK_EXPIRE_CUSTOM");
		assertTrue(spinner.isEnabled());
	}
}
