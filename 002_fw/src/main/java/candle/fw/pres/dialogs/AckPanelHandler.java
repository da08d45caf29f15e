/*
 * Backs an acknowledgement dialog panel with a notes area, a timestamp button and expiry controls.
 * beforePanelBuilt registers producers for the clock button and the calendar combo, and
 * afterPanelBuilt looks up the named components, wires listeners and picks interval mode. setData
 * loads EXP_CALENDAR from a PBasedPanelDataPool, gives the created and last-updated groups the
 * same size, syncs the expiry controls and copies initial values into current; getData writes the
 * calendar back as EXP_CALENDAR. Typing, radio clicks, toggling Custom and inserting a timestamp
 * set PANEL_DIRTY in both the pool's initial and current values. The calls run in the order
 * beforePanelBuilt, afterPanelBuilt, setData/getData, then cleanup.
 */
package candle.fw.pres.dialogs;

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
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.SpinAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class AckPanelHandler extends CPanelBaseHandler
	implements KfwIds, DocumentListener, FocusListener {

	private CPanel cPanel = null;
	private Bundle bundle = KfwBundle.getBundle();
	private JPanel rootPanel;
	private JLabel ackIconLabel = null;
	private JLabel ackEvent = null;
	private JLabel ackEventTime = null;
	private JPanel ackLUgroup = null; //   ACK_LAST_UPDATE_PANEL
	private JLabel ackLUowner = null; //   ACK_LAST_UPDATE_OWNER
	private JLabel ackLUtime = null; // ACK_LAST_UPDATE_TIME
	private JPanel ackCgroup = null; //   ACK_CREATED_PANEL
	private JLabel ackCowner = null; //   ACK_CREATE_OWNER
	private JLabel ackCtime = null; //   ACK_CREATE_TIME

	private JPanel ackNotesPanel = null; // ACK_NOTES_PANEL
	private ClockButton ackInsertTime = null; //   ACK_PANEL_INSERT_TIME
	private FixedLengthTextArea ackText = null; // ACK_NOTE_TEXT
	private JPanel ackExpirePanel = null;
	private JPanel ackExpIntPanel = null; // ACK_EXPIRE_PANEL
	private JRadioButton ackExpAtInterval = null; //    ACK_EXPIRE_AT_INTERVAL
	private JRadioButton ackExpAtTime = null; //    ACK_EXPIRE_AT_TIME
	private JRadioButton ack1hour = null; //    ACK_EXPIRE_1HOUR
	private JRadioButton ack2hours = null; //    ACK_EXPIRE_2HOURS
	private JRadioButton ack8hours = null; //    ACK_EXPIRE_8HOURS
	private JRadioButton ack24hours = null; //    ACK_EXPIRE_24HOURS
	private JRadioButton ackNever = null; //    ACK_EXPIRE_NEVER
	private JRadioButton ackCustom = null; //    ACK_EXPIRE_CUSTOM
	private DurationSpinner ackDuration = null; //   ACK_EXPIRE_DURATION
	private JCCalendar ackCalendar = null; // ACK_EXPIRE_CALENDAR
	private JCheckBox ackHubTimeCB = null; // ACK_EXPIRE_HUBTIME

	private ButtonGroup ackExpireBG = null;
	private ButtonGroup ackExpireTypeBG = null;
	PBasedPanelDataPool thePool = null;
	private ActionListener rbListener = null;
	private SpinAdapter durListener = null;
	private ItemListener durButtListener = null;
	private ActionListener insertTimeHandler = null;

	/**
	 * Last full text seen in the calendar's editor field, refreshed on each insert or removal and
	 * written back into the field when it loses focus; it starts empty.
	 */
	private String ackCalendarText = "";
	private ComboBoxEditor ackComboEditor = null;
	/**
	 * Static, so each new handler overwrites it for every instance; the JCCalendar constructor
	 * reads it, so it must be set before the calendar is built.
	 */
	private static String clockFormat = null;
	/**
	 * Format given to the calendar instead of clockFormat while interval mode has Never selected
	 * (see hideAtTime).
	 */
	private static String neverText = null;
	/**
	 * Cap on the note text, applied to the text area and checked again by insertTime.
	 */
	private static final int MAX_TEXT_SIZE = 2000;
	/**
	 * Pool key set to true in both initial and current values whenever the user edits the panel.
	 */
	protected static final String PANEL_DIRTY = "PANEL_DIRTY";

	/**
	 * Runs before beforePanelBuilt, so both static formats are in place by the time the producers
	 * build a JCCalendar.
	 */
	public AckPanelHandler() {
		super();
		clockFormat = bundle.getString("KFW0091");
		neverText = "\\" + bundle.getString("KFW0051");
	}

	/**
	 * The producers must be registered before the panel is built, because afterPanelBuilt casts
	 * the built components to ClockButton and JCCalendar.
	 */
	public void beforePanelBuilt(CPanelDialog tPanel) {
		super.beforePanelBuilt(tPanel);

		// install component builders
		tPanel.add(new ClockButtonProducer(this), "ClockButton");

		tPanel.add(new CalendarProducer(this), "Calendar");

		return;
	}

	/**
	 * Needs the built panel: every lookup below assumes a component with that name exists and has
	 * the cast type.
	 */
	public void afterPanelBuilt() {
		super.afterPanelBuilt();
		cPanel = tPanel();

		rootPanel = (JPanel) cPanel.getComponent("Root");

		ackIconLabel = (JLabel) cPanel.getComponent("ACK_ICON");
		ackEvent = (JLabel) cPanel.getComponent("ACK_EVENT");
		ackEventTime = (JLabel) cPanel.getComponent("ACK_EVENT_TIME");

		ackIconLabel.setText("");
		ackIconLabel.setIcon(new ImageIcon(bundle.getImage("KFW0011")));

		ackLUgroup = (JPanel) cPanel.getComponent("ACK_LAST_UPDATE_PANEL");
		ackLUowner = (JLabel) cPanel.getComponent("ACK_LAST_UPDATE_OWNER");
		ackLUtime = (JLabel) cPanel.getComponent("ACK_LAST_UPDATE_TIME");

		ackCgroup = (JPanel) cPanel.getComponent("ACK_CREATED_PANEL");
		ackCowner = (JLabel) cPanel.getComponent("ACK_CREATE_OWNER");
		ackCtime = (JLabel) cPanel.getComponent("ACK_CREATE_TIME");

		ackNotesPanel = (JPanel) cPanel.getComponent("ACK_NOTES_PANEL");
		ackText = (FixedLengthTextArea) cPanel.getComponent("ACK_NOTE_TEXT");
		// The text area itself enforces MAX_TEXT_SIZE (2000) characters.
		ackText.setMaxLength(MAX_TEXT_SIZE);
		ackText.setLineWrap(true);
		ackText.setWrapStyleWord(true);
		ackText.setColumns(40);
		ackText.setRows(10);
		ackText.setAutoscrolls(true);
		ackText.addKeyListener(
			new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
				}

				// Before setData supplies a pool, keystrokes are not tracked.
				public void keyTyped(KeyEvent e) {
					if (thePool != null) {
						thePool.setInitialValue(PANEL_DIRTY, new Boolean(true));
						thePool.setCurrentValue(PANEL_DIRTY, new Boolean(true));
					}
				}
			});

		ackExpIntPanel = (JPanel) cPanel.getComponent("ACK_EXPIRE_PANEL");
		ackExpAtInterval = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_AT_INTERVAL");
		ackExpAtTime = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_AT_TIME");
		ack1hour = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_1HOUR");
		ack2hours = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_2HOURS");
		ack8hours = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_8HOURS");
		ack24hours = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_24HOURS");
		ackNever = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_NEVER");
		ackCustom = (JRadioButton) cPanel.getComponent("ACK_EXPIRE_CUSTOM");
		ackDuration = (DurationSpinner) cPanel.getComponent("ACK_EXPIRE_DURATION");
		ackCalendar = (JCCalendar) cPanel.getComponent("ACK_EXPIRE_CALENDAR");
		ackHubTimeCB = (JCheckBox) cPanel.getComponent("ACK_EXPIRE_HUBTIME");

		// The editor's text is captured on every edit and written back into the field when it
		// loses focus.
		ackComboEditor = ackCalendar.getEditor();
		// Assumes the combo editor's component is a JTextField.
		JTextField textField = (JTextField) ackComboEditor.getEditorComponent();
		javax.swing.text.Document document = textField.getDocument();
		document.addDocumentListener(this); // DocumentListener
		textField.addFocusListener(this);

		// One listener is shared by all eight radio buttons; synchControls tells them apart by the
		// event source.
		rbListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				synchControls(evt);
				if (thePool != null) {
					thePool.setCurrentValue(PANEL_DIRTY, new Boolean(true));
					thePool.setInitialValue(PANEL_DIRTY, new Boolean(true));
				}
			}
		};
		ack1hour.addActionListener(rbListener);
		ack2hours.addActionListener(rbListener);
		ack8hours.addActionListener(rbListener);
		ack24hours.addActionListener(rbListener);
		ackNever.addActionListener(rbListener);
		ackCustom.addActionListener(rbListener);
		ackExpAtInterval.addActionListener(rbListener);
		ackExpAtTime.addActionListener(rbListener);

		// Spinner presses recompute the expiry time from the spinner's current duration without
		// resetting it, and do not mark the panel dirty.
		durListener = new DurationListener(this);
		ackDuration.addSpinListener(durListener);

		durButtListener =
			new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					toggleDurSpinner();
					if (thePool != null) {
						thePool.setCurrentValue(PANEL_DIRTY, new Boolean(true));
						thePool.setInitialValue(PANEL_DIRTY, new Boolean(true));
					}
				}
			};
		// Only Custom gets an item listener, so the spinner is enabled when Custom is selected and
		// disabled when it is deselected.
		ackCustom.addItemListener(durButtListener);

		// The spinner starts disabled unless Custom is already selected.
		toggleDurSpinner();
		// setSelected fires no ActionEvent, so toggleExpControls does not run here; setData's
		// synchControls(null) applies the enabled states later.
		ackExpAtInterval.setSelected(true);

		ackInsertTime = (ClockButton) cPanel.getComponent("ACK_PANEL_INSERT_TIME");
		insertTimeHandler =
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					insertTime();
					if (thePool != null) {
						thePool.setCurrentValue(PANEL_DIRTY, new Boolean(true));
						thePool.setInitialValue(PANEL_DIRTY, new Boolean(true));
					}
				}
			};
		ackInsertTime.addActionListener(insertTimeHandler);
	}

	/**
	 * Puts the captured text back into the editor so the field shows it after focus leaves.
	 */
	public void focusLost(FocusEvent e) {
		JTextField textField = (JTextField) ackComboEditor.getEditorComponent();
		textField.setText(ackCalendarText);
	}

	/**
	 * Copies the whole document instead of the inserted piece; if reading fails the captured text
	 * becomes empty.
	 */
	public void insertUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		try {
			ackCalendarText = doc.getText(0, doc.getLength());
		} catch (Exception exc) {
			ackCalendarText = "";
		}
	}

	public void changedUpdate(DocumentEvent e) {
	}

	public void handleEvent(Event e) {
	}

	/**
	 * Deletions go through the same full copy, so ackCalendarText always matches the field.
	 */
	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Spinner presses call synchControls(null), which skips the preset mapping and only recomputes
	 * the calendar and enabled states.
	 */
	private class DurationListener extends SpinAdapter {
		private final AckPanelHandler handler;

		public DurationListener(AckPanelHandler owner) {
			handler = owner;
		}

		public void handlePress(ActionEvent evt) {
			synchControls(null);
		}
	}

	/**
	 * With an event, the source maps to seconds: 1 hour to 3600, 2 to 7200, 8 to 28800, 24 to
	 * 86400. Any other source, including Custom and the two mode buttons, gives 0, and Never
	 * forces 0. Example: clicking 8 hours sets the spinner to 28800 and the calendar to now plus 8
	 * hours. A null event keeps the current duration.
	 */
	private void synchControls(ActionEvent evt) {
		if (evt != null) {
			// Every registered source is a JRadioButton, so the cast holds for rbListener events.
			JRadioButton rb = (JRadioButton) evt.getSource();
			int newDuration = 0;
			final int hour = 3600;

			if (rb == ack1hour)
				newDuration = hour;
			else if (rb == ack2hours)
				newDuration = 2 * hour;
			else if (rb == ack8hours)
				newDuration = 8 * hour;
			else if (rb == ack24hours)
				newDuration = 24 * hour;

			if (ackNever.isSelected())
				ackDuration.setDuration(0);
			else
				ackDuration.setDuration(newDuration);
		}

		synchExpTime();
		toggleExpControls();
	}

	/**
	 * The expiry is the current time plus the spinner's duration in seconds; a duration of 0 gives
	 * now.
	 */
	final void synchExpTime() {
		Calendar cal = Calendar.getInstance();
		if (cal != null) {
			cal.add(Calendar.SECOND, ackDuration.getDuration());
			ackCalendar.setValue(cal);
		}
	}

	/**
	 * The timestamp is appended at the end of the text, not inserted at the caret.
	 */
	private void insertTime() {
		// The timestamp pattern comes from the bundle and is formatted against the current time.
		String format = bundle.getString("KFW010");
		SimpleDateFormat dateForm = new SimpleDateFormat(format);
		String fmtDate = dateForm.format(new Date());

		int textLength = ackText.getDocument().getLength();
		// The check counts the timestamp but not the leading newline. With 1990 characters of text
		// and a 19-character timestamp, 2009 is not below 2000, so nothing is added.
		if ((textLength + fmtDate.length()) < MAX_TEXT_SIZE) {
			// A newline goes in only when text already exists, so a first timestamp starts on the
			// first line.
			if (textLength > 0)
				ackText.append("\n");
			ackText.append(fmtDate);
		}
		// Moves focus back to the notes after the button click, even when nothing was appended.
		ackText.requestFocus();
		return;
	}

	private void toggleDurSpinner() {
		ackDuration.setEnabled(ackCustom.isSelected());
	}

	/**
	 * Interval mode enables the presets and Custom, lets the spinner follow Custom, disables the
	 * calendar and the hub-time box, and shows the Never format when Never is selected. At-time
	 * mode reverses the enabled states and restores the clock format.
	 */
	private void toggleExpControls() {

		if (ackExpAtInterval.isSelected()) {
			ack1hour.setEnabled(true);
			ack2hours.setEnabled(true);
			ack8hours.setEnabled(true);
			ack24hours.setEnabled(true);
			ackNever.setEnabled(true);
			ackCustom.setEnabled(true);
			ackCalendar.setEnabled(false);
			ackHubTimeCB.setEnabled(false);

			toggleDurSpinner();
			hideAtTime(ackNever.isSelected());
		} else {
			hideAtTime(false);
			ack1hour.setEnabled(false);
			ack2hours.setEnabled(false);
			ack8hours.setEnabled(false);
			ack24hours.setEnabled(false);
			ackNever.setEnabled(false);
			ackCustom.setEnabled(false);
			ackDuration.setEnabled(false);
			ackCalendar.setEnabled(true);
			ackHubTimeCB.setEnabled(true);
		}

		// Re-lays out and redraws the panel so the new enabled states and calendar format show.
		cPanel.invalidate();
		cPanel.validate();
		cPanel.repaint();
	}

	private void hideAtTime(boolean hide) {
		if (hide)
			ackCalendar.setFormat(neverText);
		else
			ackCalendar.setFormat(clockFormat);
	}

	/**
	 * A value that is not a PBasedPanelDataPool loads nothing, but synchControls still runs and
	 * the pool copy uses any pool kept from an earlier call.
	 */
	public void setData(Object value) {
		if (value instanceof PBasedPanelDataPool) {
			thePool = (PBasedPanelDataPool) value;
			super.setData(value);

			// A missing EXP_CALENDAR falls back to the current time.
			Calendar eCal = (Calendar) thePool.getInitialValue("EXP_CALENDAR");
			if (eCal == null) {
				eCal = Calendar.getInstance();
			}
			ackCalendar.setValue(eCal);

			Dimension ds = ackCgroup.getPreferredSize();
			Dimension du = ackLUgroup.getPreferredSize();

			// Both groups take the wider group's full preferred size. Example: created 300x80 and
			// last-updated 250x90 gives both groups 300x80.
			if (ds.width > du.width) {
				// set last updated groupbox to be same size as created groupbox
				ackLUgroup.setMinimumSize(ds);
				ackLUgroup.setPreferredSize(ds);
				ackCgroup.setMinimumSize(ds);
			} else {
				// set created groupbox to be same size as last updated groupbox
				ackCgroup.setPreferredSize(du);
				ackCgroup.setMinimumSize(du);
				ackLUgroup.setMinimumSize(du);
			}

			// set minimum sizes for all other groupboxes to conform
			// to preferred sizes

			ackCalendar.setMinimumSize(ackCalendar.getPreferredSize());
			ackNotesPanel.setMinimumSize(ackNotesPanel.getPreferredSize());
			rootPanel.setMinimumSize(rootPanel.getPreferredSize());
		}
		// Recomputes the calendar as now plus the spinner duration, replacing the value just set
		// from EXP_CALENDAR, and applies the mode's enabled states.
		synchControls(null);
		// Runs after the syncing so current values start equal to initial values.
		if (thePool != null)
			thePool.setCurrentValuesFromInitial();
	}

	public void getData() {
		super.getData();
		if (thePool != null) {
			// The calendar's value becomes the current EXP_CALENDAR; nothing is written without a
			// pool.
			Object value = ackCalendar.getValue();
			thePool.setCurrentValue("EXP_CALENDAR", value);
		}
	}

	/**
	 * Listeners are removed before their fields are nulled; afterwards the handler holds no
	 * components, so no other method should be called.
	 */
	public void cleanup() {
		if (durButtListener != null) {
			ackCustom.removeItemListener(durButtListener);
			durButtListener = null;
		}
		if (insertTimeHandler != null) {
			ackInsertTime.removeActionListener(insertTimeHandler);
			insertTimeHandler = null;
		}
		if (rbListener != null) {
			ack1hour.removeActionListener(rbListener);
			ack2hours.removeActionListener(rbListener);
			ack8hours.removeActionListener(rbListener);
			ack24hours.removeActionListener(rbListener);
			ackNever.removeActionListener(rbListener);
			ackCustom.removeActionListener(rbListener);
			ackExpAtInterval.removeActionListener(rbListener);
			ackExpAtTime.removeActionListener(rbListener);

			rbListener = null;
		}
		if (durListener != null) {
			ackDuration.removeSpinListener(durListener);
			durListener = null;
		}

		// The panel is cleaned up before the references are dropped and before the base class's
		// cleanup runs last.
		cPanel.cleanup();
		cPanel = null;

		bundle = null;
		rootPanel = null;
		ackIconLabel = null;
		ackEvent = null;
		ackEventTime = null;
		ackLUgroup = null;
		ackLUowner = null;
		ackLUtime = null;
		ackCgroup = null;
		ackCowner = null;
		ackCtime = null;
		ackInsertTime = null;
		ackText = null;
		ackExpirePanel = null;
		ackExpIntPanel = null;
		ackExpAtInterval = null;
		ackExpAtTime = null;
		ack1hour = null;
		ack2hours = null;
		ack8hours = null;
		ack24hours = null;
		ackNever = null;
		ackCustom = null;
		ackDuration = null;
		ackCalendar = null;
		ackHubTimeCB = null;

		ackExpireBG = null;
		ackExpireTypeBG = null;

		super.cleanup();

	}

	/**
	* Component Building Definitions
	*/

	// consumes a tree node and produces a component
	private static class ClockButtonProducer extends CPanelComponentProducer {
		/**
		 * Owner whose bundle supplies the button's icon and tooltip.
		 */
		private final AckPanelHandler handler;

		public ClockButtonProducer(AckPanelHandler owner) {
			super();
			handler = owner;
			name = "ClockButton";
		}

		public JComponent build(
			CPanelTreeNode node,
			CPanelDialog tPanel,
			boolean uk,
			CPanel cPanel) {
			// Ignores the tree node and the other arguments; each call builds a new button.
			return new ClockButton(handler);
		}
	}

	// define button class
	private static class ClockButton extends JButton {
		private final AckPanelHandler handler;

		public ClockButton(AckPanelHandler owner) {
			super();
			handler = owner;
			setText("");
			// Reads the owner's bundle, so it must be built before the owner's cleanup nulls the
			// bundle.
			setIcon(new ImageIcon(handler.bundle.getImage("KFW008")));
			setToolTipText(handler.bundle.getString("KFW003"));
			setMargin(new Insets(0, 0, 0, 0));
			// Capping the max size at the preferred size stops the layout from stretching the icon
			// button.
			setMaximumSize(getPreferredSize());
		}
	}
	// consumes a tree node and produces a component
	private static class CalendarProducer extends CPanelComponentProducer {
		private final AckPanelHandler handler;

		public CalendarProducer(AckPanelHandler owner) {
			super();
			handler = owner;
			name = "Calendar";
		}

		public JComponent build(
			CPanelTreeNode node,
			CPanelDialog tPanel,
			boolean uk,
			CPanel cPanel) {
			// Ignores the tree node; each call builds a new calendar tied to this handler.
			return new JCCalendar(handler);
		}
	}

	static private class JCCalendar extends JCCalendarPopupAdapter {
		private final AckPanelHandler handler;

		public JCCalendar(AckPanelHandler owner) {
			super();
			handler = owner;
			// Uses the static clockFormat set by the handler's constructor.
			this.setFormat(clockFormat);
			this.setBackground(Color.white);
		}
	}

}
