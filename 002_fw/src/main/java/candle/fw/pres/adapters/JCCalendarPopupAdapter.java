package candle.fw.pres.adapters;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A date and time field with a popup calendar. The text field (the editor) shows the value in
 * the format; the button beside it opens a month to pick a day from, with the time of day when the
 * format shows hours. Text typed into the field is read with the format when the value is asked
 * for; text that does not parse leaves the value as it was. The format is a SimpleDateFormat
 * pattern, except that a backslash makes all the text after it literal ("\Never" shows "Never").
 */
public class JCCalendarPopupAdapter extends JPanel
{
	private final ComboBoxEditor editor = new BasicComboBoxEditor();
	private final JTextField field = (JTextField) editor.getEditorComponent();
	private final JButton button = new JButton("...");
	private SimpleDateFormat format = new SimpleDateFormat();
	private Calendar value = Calendar.getInstance();

	public JCCalendarPopupAdapter()
	{
		super(new BorderLayout());
		setBorder(UIManager.getBorder("TextField.border"));
		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.setMargin(new Insets(0, 2, 0, 2));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new Picker();
			}
		});
		showValue();
	}

	public void setFormat(String pattern)
	{
		int i = pattern.indexOf('\\');
		if (i >= 0)
			pattern = pattern.substring(0, i) + "'" + pattern.substring(i + 1).replace("'", "''") + "'";
		format = new SimpleDateFormat(pattern);
		field.setColumns(pattern.length());
		showValue();
	}

	public void setValue(Calendar cal)
	{
		value = (Calendar) cal.clone();
		showValue();
	}

	public void setValue(Date date)
	{
		value.setTime(date);
		showValue();
	}

	/**
	 * The value, a Calendar.
	 */
	public Object getValue()
	{
		String text = field.getText();
		if (!text.equals(format.format(value.getTime())))
		{
			try
			{
				value.setTime(format.parse(text));
			}
			catch (ParseException e)
			{
			}
		}
		return value.clone();
	}

	public ComboBoxEditor getEditor()
	{
		return editor;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	private void showValue()
	{
		field.setText(format.format(value.getTime()));
	}

	/**
	 * The popup: a month of day buttons with the month before and after, and a time spinner.
	 * A day pressed becomes the value, at the spinner's time.
	 */
	private class Picker extends JPanel implements ActionListener
	{
		private final Calendar shown = (Calendar) getValue();
		private final JPanel days = new JPanel(new GridLayout(0, 7));
		private final JLabel month = new JLabel("", JLabel.CENTER);
		private final JSpinner time = new JSpinner(new SpinnerDateModel());
		private final JPopupMenu popup = new JPopupMenu();

		Picker()
		{
			super(new BorderLayout());
			JPanel top = new JPanel(new BorderLayout());
			top.add(step("<", -1), BorderLayout.WEST);
			top.add(month);
			top.add(step(">", 1), BorderLayout.EAST);
			add(top, BorderLayout.NORTH);
			add(days);
			time.setValue(shown.getTime());
			time.setEditor(new JSpinner.DateEditor(time, "HH:mm"));
			if (format.toPattern().replaceAll("'[^']*'", "").matches(".*[Hhk].*"))
				add(time, BorderLayout.SOUTH);
			fill();
			popup.add(this);
			popup.show(JCCalendarPopupAdapter.this, 0, JCCalendarPopupAdapter.this.getHeight());
		}

		private JButton step(String text, final int months)
		{
			JButton b = new JButton(text);
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					shown.add(Calendar.MONTH, months);
					fill();
				}
			});
			return b;
		}

		private void fill()
		{
			days.removeAll();
			month.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++)
				days.add(new JLabel(names[(shown.getFirstDayOfWeek() + i - 1) % 7 + 1], JLabel.CENTER));
			Calendar first = (Calendar) shown.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			for (int i = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7; i > 0; i--)
				days.add(new JLabel());
			for (int d = 1; d <= shown.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
			{
				JButton b = new JButton(String.valueOf(d));
				b.setMargin(new Insets(1, 1, 1, 1));
				b.addActionListener(this);
				days.add(b);
			}
			popup.pack();
		}

		public void actionPerformed(ActionEvent e)
		{
			Calendar t = Calendar.getInstance();
			t.setTime((Date) time.getValue());
			shown.set(Calendar.DAY_OF_MONTH, Integer.parseInt(e.getActionCommand()));
			shown.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
			shown.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
			popup.setVisible(false);
			setValue(shown);
		}
	}
}
