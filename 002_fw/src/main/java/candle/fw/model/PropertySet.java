/*
 * Holds named properties in a Hashtable, where a name maps to at most one value; putProperty
 * removes the name when given null because a Hashtable takes no null values, so a null from
 * getProperty always means the name is absent.
 */
package candle.fw.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A plain holder of named properties. A null value removes the property.
 */
public class PropertySet implements MutablePBased, Serializable
{
	private final Hashtable properties;

	public PropertySet()
	{
		properties = new Hashtable();
	}

	public PropertySet(int capacity)
	{
		// Math.max keeps the capacity at least 1, since a Hashtable rejects a negative capacity:
		// -5 becomes 1.
		properties = new Hashtable(Math.max(capacity, 1));
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Object getProperty(String name, Object dflt)
	{
		Object value = properties.get(name);
		// The table holds no nulls, so dflt stands in only for an absent name.
		return value == null ? dflt : value;
	}

	public boolean containsProperty(String name)
	{
		return properties.containsKey(name);
	}

	public void putProperty(String name, Object value)
	{
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	public void removeProperty(String name)
	{
		properties.remove(name);
	}

	public boolean isEmpty()
	{
		return properties.isEmpty();
	}

	/**
	 * The names of the properties held.
	 */
	public Enumeration propertyNames()
	{
		return properties.keys();
	}

	public String toString()
	{
		return properties.toString();
	}
}
