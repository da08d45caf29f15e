package candle.kjr.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label showing a state: its text after a small box of the state's colour.
 */
public class StateLabel extends JLabel
{
	/**
	 * A filled box of one colour, as an icon.
	 */
	public static class colorBox implements Icon
	{
		private final Color color;
		private final int size;

		public colorBox(Color color, int size)
		{
			this.color = color;
			this.size = size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(color);
			g.fillRect(x, y, size, size);
			g.setColor(Color.black);
			g.drawRect(x, y, size - 1, size - 1);
		}

		public int getIconWidth()
		{
			return size;
		}

		public int getIconHeight()
		{
			return size;
		}
	}

	public StateLabel(String text, Color color)
	{
		super(text, color == null ? null : new colorBox(color, 10), LEFT);
	}
}
