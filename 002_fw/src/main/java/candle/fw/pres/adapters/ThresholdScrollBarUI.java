package candle.fw.pres.adapters;

import candle.kjr.util.Threshold;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JButton;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A scroll bar look whose arrows take the colour of a threshold state (the most severe state
 * beyond the view in their direction), and which tells its listeners of the mouse on the
 * arrows.
 */
public class ThresholdScrollBarUI extends BasicScrollBarUI
{
	/**
	 * An arrow button drawn in the colour of its state, if it has one.
	 */
	private class ArrowButton extends BasicArrowButton implements MouseListener
	{
		private final int id;
		private Color arrowColor;

		ArrowButton(int direction, int id)
		{
			super(direction);
			this.id = id;
			addMouseListener(this);
		}

		public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled)
		{
			if (arrowColor == null)
			{
				super.paintTriangle(g, x, y, size, direction, isEnabled);
				return;
			}
			int s = Math.max(size, 4) + 2;
			int[] xs, ys;
			switch (direction)
			{
				case NORTH: xs = new int[] {x, x + s / 2, x + s}; ys = new int[] {y + s / 2, y - s / 2, y + s / 2}; break;
				case SOUTH: xs = new int[] {x, x + s / 2, x + s}; ys = new int[] {y - s / 2, y + s / 2, y - s / 2}; break;
				case WEST: xs = new int[] {x + s / 2, x - s / 2, x + s / 2}; ys = new int[] {y, y + s / 2, y + s}; break;
				default: xs = new int[] {x - s / 2, x + s / 2, x - s / 2}; ys = new int[] {y, y + s / 2, y + s}; break;
			}
			g.setColor(arrowColor);
			g.fillPolygon(xs, ys, 3);
			g.setColor(Color.black);
			g.drawPolygon(xs, ys, 3);
		}

		private void fire(MouseEvent e)
		{
			ThresholdScrollBarArrowEvent ev = new ThresholdScrollBarArrowEvent(ThresholdScrollBarUI.this, id);
			Object[] l = arrowListeners.getListenerList();
			for (int i = l.length - 1; i >= 0; i -= 2)
			{
				ThresholdScrollBarArrowEventListener t = (ThresholdScrollBarArrowEventListener) l[i];
				switch (e.getID())
				{
					case MouseEvent.MOUSE_PRESSED: t.mousePressed(ev); break;
					case MouseEvent.MOUSE_RELEASED: t.mouseReleased(ev); break;
					case MouseEvent.MOUSE_CLICKED: t.mouseClicked(ev); break;
					case MouseEvent.MOUSE_ENTERED: t.mouseEntered(ev); break;
					default: t.mouseExited(ev); break;
				}
			}
		}

		public void mousePressed(MouseEvent e) { fire(e); }
		public void mouseReleased(MouseEvent e) { fire(e); }
		public void mouseClicked(MouseEvent e) { fire(e); }
		public void mouseEntered(MouseEvent e) { fire(e); }
		public void mouseExited(MouseEvent e) { fire(e); }
	}

	private final EventListenerList arrowListeners = new EventListenerList();

	protected JButton createDecreaseButton(int orientation)
	{
		return new ArrowButton(orientation, 1);
	}

	protected JButton createIncreaseButton(int orientation)
	{
		return new ArrowButton(orientation, 0);
	}

	public void addThresholdScrollBarArrowEventListener(ThresholdScrollBarArrowEventListener l)
	{
		arrowListeners.add(ThresholdScrollBarArrowEventListener.class, l);
	}

	public void removeThresholdScrollBarArrowEventListener(ThresholdScrollBarArrowEventListener l)
	{
		arrowListeners.remove(ThresholdScrollBarArrowEventListener.class, l);
	}

	/**
	 * Colours an arrow (1 up or left, 0 down or right) with the state's colour; a state without
	 * colour (or none) gives the plain arrow.
	 */
	public void setArrowColor(Threshold state, int arrowId)
	{
		JButton b = arrowId == 1 ? decrButton : incrButton;
		if (b instanceof ArrowButton)
		{
			((ArrowButton) b).arrowColor = state == null ? null : state.color();
			b.repaint();
		}
	}

	/**
	 * Drops the listeners.
	 */
	public void cleanup()
	{
		Object[] l = arrowListeners.getListenerList();
		for (int i = l.length - 1; i >= 0; i -= 2)
			arrowListeners.remove(ThresholdScrollBarArrowEventListener.class, (ThresholdScrollBarArrowEventListener) l[i]);
	}
}
