package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Frame;
import java.util.Arrays;

/**
 * Asks a navigator item's name (-1022), description (-1023) and the types of the objects it
 * holds (TYPES, separated by spaces; the item's -17005), starting from the item's values when one
 * is given. ASSIGNED_LIST gives the types, each the first of a Pair. On OK for an item given,
 * run sends its new values, as NavigatorViewPropertiesDialog does.
 */
public class NavigatorItemPropertiesDialog extends NavigatorViewPropertiesDialog
{
	public NavigatorItemPropertiesDialog(Frame owner, String title, MutablePBased item, PBased viewDescription)
	{
		super(owner, title, "NavigatorItemPropertiesPanel.xml");
		view = viewDescription;
		edited = item;
		if (item != null)
		{
			pool.setInitialValue("-1022", item.getProperty("-1022"));
			pool.setInitialValue("-1023", item.getProperty("-1023"));
			Object[] types = (Object[]) item.getProperty("-17005", new Object[0]);
			pool.setInitialValue("TYPES", String.join(" ", Arrays.copyOf(types, types.length, String[].class)));
		}
		pool.setCurrentValuesFromInitial();
	}

	public Object getData(String key)
	{
		if (!key.equals("ASSIGNED_LIST"))
			return super.getData(key);
		Array types = new Array();
		String[] typed = types();
		for (int i = 0; i < typed.length; i++)
			types.add(new Pair(typed[i], null));
		return types;
	}

	private String[] types()
	{
		String text = (String) super.getData("TYPES");
		return text == null || text.trim().length() == 0 ? new String[0] : text.trim().split("\\s+");
	}

	/**
	 * With the types (-17005) when any are given; else the item keeps those it has.
	 */
	PropertySet values()
	{
		PropertySet values = super.values();
		if (types().length > 0)
			values.putProperty("-17005", types());
		return values;
	}
}
