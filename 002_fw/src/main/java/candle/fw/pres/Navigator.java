package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

import java.util.Hashtable;

/**
 * The navigator: its workspace, its selected model, and the navigator views it shows. A view
 * definition gives the server view (-5004) of a navigator; until one is defined, a navigator's
 * view is its own id.
 */
public class Navigator
{
	private static final Hashtable viewDefs = new Hashtable();
	private Workspace workspace;
	private PBased selectedModel;
	private Context currentContext;

	public static synchronized PBased locateNavigatorViewDef(String id)
	{
		PropertySet def = (PropertySet) viewDefs.get(id);
		if (def == null)
		{
			def = new PropertySet();
			def.putProperty("-1020", id);
			def.putProperty("-5004", id);
			viewDefs.put(id, def);
		}
		return def;
	}

	/**
	 * The context of the view the navigator shows, or null.
	 */
	public Context getCurrentContext()
	{
		return currentContext;
	}

	/**
	 * Whether the navigator holds a live context of the view: the one it shows.
	 */
	public boolean isContextAvailable(String viewId)
	{
		return currentContext != null && viewId.equals(currentContext.getProperty("-1020"));
	}

	public Workspace getCurrentWorkspace()
	{
		return workspace;
	}

	public PBased getSelectedModel()
	{
		return selectedModel;
	}

	public void removeNavigatorView(String viewId, boolean refresh)
	{
		viewDefs.remove(viewId);
	}

	public void updateNavigatorView(String viewId)
	{
	}
}
