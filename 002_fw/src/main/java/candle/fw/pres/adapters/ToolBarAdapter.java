package candle.fw.pres.adapters;

import javax.swing.JToolBar;

/**
 * A view's tool bar.
 */
public class ToolBarAdapter
{
	private final JToolBar toolBar = new JToolBar();

	public Object getLayoutComponent()
	{
		return toolBar;
	}

	public void cleanup()
	{
		toolBar.removeAll();
	}
}
