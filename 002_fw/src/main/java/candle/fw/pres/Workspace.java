package candle.fw.pres;

import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;

/**
 * The workspace the views are shown in: its properties (among them its links, under their ids),
 * and the contexts of the current selection.
 */
public class Workspace extends PropertySet
{
	private final PropertyContextPool modelContext = new PropertyContextPool();

	public PropertyContextPool getModelContext()
	{
		return modelContext;
	}

	/**
	 * The views' settings changed, or were saved; nothing in the framework reads it back.
	 */
	public void setWorkspaceChanged(boolean changed)
	{
	}

	/**
	 * The navigator shows the workspace it switched to.
	 */
	public void voteWorkspaceSwitchCompleted(Navigator navigator)
	{
	}
}
