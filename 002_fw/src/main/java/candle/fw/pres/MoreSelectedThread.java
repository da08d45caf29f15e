package candle.fw.pres;

import candle.fw.model.PBased;

import javax.swing.tree.TreePath;

/**
 * Fetches the rest of a node's children when its "more" node is chosen: the topology helper asks
 * for the children after those the graph holds.
 */
public class MoreSelectedThread extends Thread
{
	private final SGraphContext context;
	private final CollapseExpandEvent event;

	public MoreSelectedThread(SGraphContext context, CollapseExpandEvent event)
	{
		this.context = context;
		this.event = event;
	}

	public void run()
	{
		TreePath parentPath = ((TreePath) event.getTarget()).getParentPath();
		PBased parent = (PBased) parentPath.getLastPathComponent();

		synchronized (context.treeLock)
		{
			if (context.topologyHelper == null)
				return;
			context.adapterBeingExpanded = (PresentationAdapter) event.getAdapter();
			context.treePathBeingExpanded = parentPath;
			context.expandedObjects = context.adapterBeingExpanded.getExpandedObjects();
			context.topologyHelper.expandNode(parent);
		}
	}
}
