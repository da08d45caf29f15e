package candle.fw.pres;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import javax.swing.SwingUtilities;

/**
 * The busy (wait) cursor over a component while a long step runs on the event thread.
 */
public class UIFeedbackMgr
{
	/**
	 * Shows the wait cursor over the component, and over its whole window when wholeWindow is
	 * set, or takes it away when busy is false. With immediate set the display is flushed at
	 * once, for a step that keeps the event thread.
	 */
	public static void setForegroundBusy(Component c, boolean busy, boolean wholeWindow, boolean immediate)
	{
		if (c == null)
			return;
		Cursor cursor = Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
		c.setCursor(cursor);
		Window w = SwingUtilities.getWindowAncestor(c);
		if (w != null && wholeWindow)
			w.setCursor(cursor);
		if (immediate)
			c.getToolkit().sync();
	}

	/**
	 * Ends the busy state of the component and its window when done is set.
	 */
	public static void refreshForegroundBusy(Component c, boolean done)
	{
		if (done)
			setForegroundBusy(c, false, true, false);
	}

	public static void setForegroundBusy(Component c, boolean busy, boolean wholeWindow)
	{
		setForegroundBusy(c, busy, wholeWindow, false);
	}

	/**
	 * Takes the component setForegroundBusy then shows busy (none: the one it is given).
	 */
	public static void setForegroundBusyCursor(Component c)
	{
	}
}
