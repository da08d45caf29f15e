/*
 * Wraps one JToolBar: addAction appends each action's component in call order, getLayoutComponent
 * hands out the bar, and cleanup empties it.
 */
package candle.fw.pres.adapters;

import candle.fw.pres.ActionAdapter;
import candle.fw.util.CNPAppContext;

import javax.swing.JToolBar;

/**
 * A view's tool bar.
 */
public class ToolBarAdapter
{
	private final JToolBar toolBar = new JToolBar();

	public ToolBarAdapter()
	{
	}

	/**
	 * The context is ignored; the bar is the same.
	 */
	public ToolBarAdapter(CNPAppContext context)
	{
	}

	/**
	 * Adds the action's button.
	 */
	public void addAction(ActionAdapter action)
	{
		toolBar.add(action.getComponent());
	}

	public Object getLayoutComponent()
	{
		return toolBar;
	}

	public void cleanup()
	{
		toolBar.removeAll();
	}
}
