package candle.fw.pres.adapters;

import candle.fw.pres.PresentationAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JPanel;

/**
 * The pane an adapter is laid out in: its component in the centre (added with add), and the
 * adapter's tool bar, if it has one, above it.
 */
public class AdapterExtender extends JPanel
{
	private PresentationAdapter owner;
	private ToolBarAdapter toolBar;

	public AdapterExtender(PresentationAdapter owner)
	{
		super(new BorderLayout());
		this.owner = owner;
	}

	/**
	 * Puts the adapter's tool bar, as it is now, above its component.
	 */
	public void updateComponentFromState()
	{
		if (toolBar != null)
			remove((Component) toolBar.getLayoutComponent());
		toolBar = owner.buildToolBar();
		if (toolBar != null)
			add((Component) toolBar.getLayoutComponent(), BorderLayout.NORTH);
		revalidate();
		repaint();
	}

	/**
	 * The pane has no listeners of its own; the adapter's are on its component.
	 */
	public void registerComponentListeners()
	{
	}

	public void deregisterComponentListeners()
	{
	}

	public void cleanup()
	{
		removeAll();
		toolBar = null;
		owner = null;
	}
}
