package candle.kjr.swing;

import java.awt.event.ActionEvent;

/**
 * Told when the user presses a spinner; subclasses override handlePress.
 */
public class SpinAdapter
{
	public void handlePress(ActionEvent evt)
	{
	}
}
