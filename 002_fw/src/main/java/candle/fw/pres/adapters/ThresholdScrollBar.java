package candle.fw.pres.adapters;

import java.awt.Component;
import java.awt.Rectangle;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A scroll bar that takes the place of a scroll pane's own bar (same orientation and model) and,
 * like it, scrolls a Scrollable view by the view's own units and blocks.
 */
public class ThresholdScrollBar extends JScrollBar
{
	private final JScrollPane pane;

	public ThresholdScrollBar(JScrollBar original, JScrollPane pane)
	{
		super(original.getOrientation());
		this.pane = pane;
		setModel(original.getModel());
	}

	public int getUnitIncrement(int direction)
	{
		JViewport vp = pane.getViewport();
		Component view = vp == null ? null : vp.getView();
		if (view instanceof Scrollable)
			return ((Scrollable) view).getScrollableUnitIncrement(vp.getViewRect(), getOrientation(), direction);
		return super.getUnitIncrement(direction);
	}

	public int getBlockIncrement(int direction)
	{
		JViewport vp = pane.getViewport();
		Component view = vp == null ? null : vp.getView();
		if (view instanceof Scrollable)
			return ((Scrollable) view).getScrollableBlockIncrement(vp.getViewRect(), getOrientation(), direction);
		Rectangle r = vp == null ? null : vp.getViewRect();
		return r == null ? super.getBlockIncrement(direction) : getOrientation() == VERTICAL ? r.height : r.width;
	}
}
