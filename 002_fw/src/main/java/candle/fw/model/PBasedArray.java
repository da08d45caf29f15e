package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * An array that also has properties, such as a table row: its elements are the row's cells, its
 * properties say more of the row (its id -1020, its threshold pairs -1030).
 */
public class PBasedArray extends Array implements MutablePBased
{
	private PropertySet properties = new PropertySet();

	public PBasedArray()
	{
	}

	public PBasedArray(String id)
	{
		putProperty(PBasedModel.ID, id);
	}

	/**
	 * A new array with the elements of the sequence and a copy of its properties, if it has any.
	 */
	public PBasedArray(Sequence row)
	{
		for (Enumeration e = row.elements(); e.hasMoreElements();)
			add(e.nextElement());
		if (row instanceof PBasedArray)
			for (Enumeration e = ((PBasedArray) row).properties.propertyNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				putProperty(name, ((PBasedArray) row).getProperty(name));
			}
	}

	/**
	 * The first element that has every property of the pattern, with equal values; or null.
	 */
	public Object findFirst(PBased pattern)
	{
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			PBased element = (PBased) e.nextElement();
			boolean match = true;
			for (Enumeration p = ((PropertySet) pattern).propertyNames(); match && p.hasMoreElements();)
			{
				String name = (String) p.nextElement();
				match = pattern.getProperty(name).equals(element.getProperty(name));
			}
			if (match)
				return element;
		}
		return null;
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public Object getProperty(String name, Object dflt)
	{
		return properties.getProperty(name, dflt);
	}

	public boolean containsProperty(String name)
	{
		return properties.containsProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}

	public void removeProperty(String name)
	{
		properties.removeProperty(name);
	}

	/**
	 * A copy of the array and of the objects it holds.
	 */
	public Object cloneDeep() throws CloneNotSupportedException
	{
		try
		{
			return ObjectCloneHelper.cloneDeep(this);
		}
		catch (IllegalArgumentException e)
		{
			throw new CloneNotSupportedException(e.getMessage());
		}
	}
}
