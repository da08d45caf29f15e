package candle.fw.pres;

import java.util.Vector;

/**
 * The entries of a popup menu in order: action ids, and separators.
 */
public class MenuDefinition
{
	static final int SEPARATOR = Integer.MIN_VALUE;

	final Vector entries = new Vector();

	public void addAction(int id)
	{
		entries.addElement(new Integer(id));
	}

	/**
	 * Adds a separator, except at the top or after another separator.
	 */
	public void addSeparator()
	{
		if (!entries.isEmpty() && ((Integer) entries.lastElement()).intValue() != SEPARATOR)
			entries.addElement(new Integer(SEPARATOR));
	}

	public boolean isEmpty()
	{
		return entries.isEmpty();
	}
}
