package candle.fw.pres;

import candle.fw.model.PBased;
import candle.kjr.util.Typed;

/**
 * The actions each object type offers in popup menus. The types and their actions come from
 * the server's object type definitions; none is loaded here, so no type adds actions yet.
 */
public class ObjectTypeMgr
{
	/**
	 * Adds to the menu the actions of the object's type (-1021A), after a separator when asked.
	 */
	public static void addObjectActions(Object actionContext, MenuDefinition menu, ActionDispatcher dispatcher,
		PBased object, boolean separator)
	{
	}

	/**
	 * The property of a typed object (none unless it is a PBased).
	 */
	public static Object getProperty(Typed object, String name)
	{
		return object instanceof PBased ? ((PBased) object).getProperty(name) : null;
	}
}
