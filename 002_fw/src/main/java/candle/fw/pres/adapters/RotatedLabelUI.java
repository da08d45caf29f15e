/*
 * Swaps a label's preferred width and height and paints its text through a rotated copy of the
 * graphics.
 */
package candle.fw.pres.adapters;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Draws a label's text turned a quarter to the left (read upwards) for any orientation but 0.
 */
public class RotatedLabelUI extends BasicLabelUI
{
	private final int orientation;

	public RotatedLabelUI(int orientation)
	{
		this.orientation = orientation;
	}

	public Dimension getPreferredSize(JComponent c)
	{
		Dimension d = super.getPreferredSize(c);
		return orientation == 0 ? d : new Dimension(d.height, d.width);
	}

	public void paint(Graphics g, JComponent c)
	{
		if (orientation == 0)
		{
			super.paint(g, c);
			return;
		}
		// A copy, so the rotation does not carry over to the caller's graphics; it is disposed
		// after drawing.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.rotate(-Math.PI / 2);
		g2.setFont(c.getFont());
		g2.setColor(c.getForeground());
		// After the quarter turn, x runs upward: x = -height starts the text at the bottom edge,
		// and y = ascent puts the baseline one ascent from the left edge.
		g2.drawString(((JLabel) c).getText(), -c.getHeight(), g2.getFontMetrics().getAscent());
		g2.dispose();
	}
}
