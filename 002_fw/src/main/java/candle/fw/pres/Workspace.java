package candle.fw.pres;

import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;

/**
 * The workspace the views are shown in: its properties (among them its links, under their ids),
 * the contexts of the current selection, and whether the views' settings changed since it was
 * saved.
 */
public class Workspace extends PropertySet
{
	private final PropertyContextPool modelContext = new PropertyContextPool();
	private boolean changed;

	public PropertyContextPool getModelContext()
	{
		return modelContext;
	}

	public void setWorkspaceChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isWorkspaceChanged()
	{
		return changed;
	}

	/**
	 * The navigator shows the workspace it switched to.
	 */
	public void voteWorkspaceSwitchCompleted(Navigator navigator)
	{
	}
}
