package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Frame;

/**
 * Asks a navigator item's name (-1022), description (-1023) and the types of the objects it
 * holds (TYPES, separated by spaces; the item's -17005), starting from the item's values when one
 * is given. ASSIGNED_LIST gives the types, each the first of a Pair. With no screen, run takes
 * the values of answer, as NavigatorViewPropertiesDialog does.
 */
public class NavigatorItemPropertiesDialog extends NavigatorViewPropertiesDialog
{
	/**
	 * The values a run with no screen takes, by key; null cancels.
	 */
	public static PBased answer;

	public NavigatorItemPropertiesDialog(Frame owner, String title, MutablePBased item, PBased viewDescription)
	{
		super(owner, title, "NavigatorItemPropertiesPanel.xml");
		if (item != null)
		{
			pool.setInitialValue("-1022", item.getProperty("-1022"));
			pool.setInitialValue("-1023", item.getProperty("-1023"));
			pool.setInitialValue("TYPES", String.join(" ", (String[]) item.getProperty("-17005", new String[0])));
		}
		pool.setCurrentValuesFromInitial();
	}

	PBased answer()
	{
		return answer;
	}

	public Object getData(String key)
	{
		if (!key.equals("ASSIGNED_LIST"))
			return super.getData(key);
		Array types = new Array();
		String text = (String) super.getData("TYPES");
		for (String type : text == null ? new String[0] : text.trim().split("\\s+"))
			if (type.length() > 0)
				types.add(new Pair(type, null));
		return types;
	}
}
