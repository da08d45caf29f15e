package candle.fw.pres;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Finds the window that dialogs opened from a component belong to.
 */
public class WindowAdapter
{
	/**
	 * The frame that holds c, or the shared frame JOptionPane uses when c is in none.
	 */
	public static Frame getFrame(Component c)
	{
		return JOptionPane.getFrameForComponent(c);
	}
}
