/*
 * Lets the user pick a single date in a panel. beforePanelBuilt registers a calendar producer, and
 * afterPanelBuilt finds the base pane and the calendar by name. setData takes a
 * PBasedPanelDataPool, parses DATE_SELECTED with FW_Utility.dFormatShort into the calendar, and
 * disables the calendar's text field. getData formats the chosen date with the bundle's KFW0092
 * pattern and stores it as the current DATE_SELECTED.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelComponentProducer;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.panel.CPanelTreeNode;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DatePanelHandler extends CPanelBaseHandler implements KfwIds {

	private static Unit unit = null;

	private CPanel cPanel = null;
	private Bundle bundle;
	private static String clockFormat = null;
	private JPanel dateBasePane;
	private JCCalendar selectTime;
	private PBasedPanelDataPool thePool;

	public DatePanelHandler() {
		super();
		bundle = KfwBundle.getBundle();
		// Static and read by the JCCalendar constructor, so it must be set before the producer
		// builds the calendar.
		clockFormat = bundle.getString("KFW0092");
	}

	public void beforePanelBuilt(CPanelDialog tPanel) {
		super.beforePanelBuilt(tPanel);

		// install component builders
		tPanel.add(new CalendarProducer(this), "Calendar");
		return;
	}

	public void afterPanelBuilt() {
		super.afterPanelBuilt();
		cPanel = tPanel();

		dateBasePane = (JPanel) cPanel.getComponent("DATE_BASE_PANE");
		selectTime = (JCCalendar) cPanel.getComponent("DATE_DATE");
	}

	public void setData(Object value) {
		// Values that are not a pool are ignored, leaving thePool unset for getData.
		if (!(value instanceof PBasedPanelDataPool))
			return;

		thePool = (PBasedPanelDataPool) value;
		super.setData(value);

		String oldDate = (String) thePool.getInitialValue("DATE_SELECTED");
		try {
			// Only strings longer than one character are parsed; a parse failure is swallowed and
			// the calendar keeps its default value.
			if (oldDate != null && oldDate.length() > 1) {
				selectTime.setValue(
					FW_Utility.dFormatShort.parse(oldDate));
			}
		} catch (Exception x) {
		}

		// Disables only the first JTextField among the calendar's direct children.
		Component[] comp = selectTime.getComponents();
		for (int i = 0; i < comp.length; i++) {
			if (comp[i] instanceof JTextField) {
				comp[i].setEnabled(false);
				break;
			}
		}
	}

	public void getData() {
		super.getData();
		// Needs a pool from setData; the output pattern is clockFormat, which can differ from the
		// dFormatShort used for reading.
		Calendar cal = (Calendar) selectTime.getValue();
		SimpleDateFormat dateForm = new SimpleDateFormat(clockFormat);
		String fmtDate = dateForm.format(cal.getTime());
		thePool.setCurrentValue("DATE_SELECTED", fmtDate);
	}

	public void cleanup() {
		// Unlike the acknowledgement handler, the base class's cleanup runs first here.
		super.cleanup();
		if (dateBasePane != null) {
			dateBasePane.removeAll();
			dateBasePane = null;
		}
		if (cPanel != null) {
			cPanel.cleanup();
			cPanel = null;
		}

		selectTime = null;
		bundle = null;
		thePool = null;
	}

	/**
	* Component Building Definitions
	*/

	// consumes a tree node and produces a component
	private static class CalendarProducer extends CPanelComponentProducer {
		private final DatePanelHandler handler;

		public CalendarProducer(DatePanelHandler handler) {
			super();
			this.handler = handler;
			name = "Calendar";
		}

		public JComponent build(
			CPanelTreeNode node,
			CPanelDialog tPanel,
			boolean uk,
			CPanel cPanel) {
			return new JCCalendar(handler);
		}
	}

	static private class JCCalendar extends JCCalendarPopupAdapter {
		private final DatePanelHandler handler;

		public JCCalendar(DatePanelHandler handler) {
			super();
			this.handler = handler;
			// Uses the static clockFormat set in the handler's constructor.
			this.setFormat(clockFormat);
			this.setBackground(Color.white);
		}
	}
}
