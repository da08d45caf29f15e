/*
 * Two number spinners hold the whole hours and the remaining minutes. The panel listens to both,
 * and each change becomes a "spin" ActionEvent passed to every registered SpinAdapter in the order
 * added.
 */
package candle.kjr.swing;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A duration shown as hours and minutes, set and read in seconds. When the user changes either
 * spinner the spin listeners are told; setDuration tells none.
 */
public class DurationSpinner extends JPanel implements ChangeListener
{
	private final JSpinner hours = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
	private final JSpinner minutes = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
	private final Vector listeners = new Vector();
	/**
	 * True only while setDuration writes the spinners, so stateChanged ignores the change events
	 * those two setValue calls fire.
	 */
	private boolean setting = false;

	public DurationSpinner()
	{
		add(hours);
		add(new JLabel(":"));
		add(minutes);
		hours.addChangeListener(this);
		minutes.addChangeListener(this);
	}

	public void setDuration(int seconds)
	{
		setting = true;
		hours.setValue(seconds / 3600);
		// Leftover seconds are dropped: 5430 gives 1 hour and 1830 / 60 = 30 minutes, so
		// getDuration then returns 5400.
		minutes.setValue(seconds % 3600 / 60);
		setting = false;
	}

	public int getDuration()
	{
		return ((Number) hours.getValue()).intValue() * 3600 + ((Number) minutes.getValue()).intValue() * 60;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		hours.setEnabled(enabled);
		minutes.setEnabled(enabled);
	}

	public void addSpinListener(SpinAdapter l)
	{
		listeners.add(l);
	}

	public void removeSpinListener(SpinAdapter l)
	{
		listeners.remove(l);
	}

	public void stateChanged(ChangeEvent e)
	{
		// Without this check, setDuration would make listeners see up to two spins that the user
		// never made.
		if (setting)
			return;
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "spin");
		for (int i = 0; i < listeners.size(); i++)
			((SpinAdapter) listeners.get(i)).handlePress(evt);
	}
}
