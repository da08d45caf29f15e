package candle.fw.pres.adapters;

import javax.swing.JComponent;

/**
 * The cell component of an event console's impact column.
 */
public class EventConsoleImpactTreeCombo extends JComponent
{
	/**
	 * Releases what the component holds.
	 */
	public void cleanup()
	{
		removeAll();
	}
}
