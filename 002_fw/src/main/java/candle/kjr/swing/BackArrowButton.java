package candle.kjr.swing;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A button showing an arrow that points back (to the left).
 */
public class BackArrowButton extends BasicArrowButton
{
	public BackArrowButton()
	{
		super(WEST);
	}
}
