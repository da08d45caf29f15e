package candle.fw.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * A model object: named properties, among them its id (-1020), its type (-1021) and its
 * label (-1022). Two models are equal when their ids and types are.
 */
public class PBasedModel implements MutablePBased, Serializable
{
	public static final String ID		= "-1020";
	public static final String TYPE		= "-1021";
	public static final String LABEL	= "-1022";

	/**
	 * Told when a property of a model is added, changed or removed.
	 */
	public interface Listener
	{
		void propertyRemoved(PBasedEvent e);

		void propertyAdded(PBasedEvent e);

		void propertyChanged(PBasedEvent e);
	}

	private PropertySet properties = new PropertySet();

	public PBasedModel()
	{
	}

	public PBasedModel(Object id, String type)
	{
		putProperty(ID, id);
		putProperty(TYPE, type);
	}

	public PBasedModel(String id, String type, String label)
	{
		this(id, type);
		putProperty(LABEL, label);
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public Object getProperty(String name, Object dflt)
	{
		return properties.getProperty(name, dflt);
	}

	/**
	 * The property; with inherited set it is also looked up in what the model inherits its
	 * properties from, which for a plain model is nothing, so both give its own property.
	 */
	public Object getProperty(String name, boolean inherited)
	{
		return properties.getProperty(name);
	}

	public boolean containsProperty(String name)
	{
		return properties.containsProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		boolean added = !properties.containsProperty(name);
		properties.putProperty(name, value);
		fire(name, added ? 0 : 1);
	}

	public void removeProperty(String name)
	{
		properties.removeProperty(name);
		fire(name, 2);
	}

	public PropertySet getProperties()
	{
		return properties;
	}

	public void setProperties(PropertySet properties)
	{
		this.properties = properties;
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof PBasedModel))
			return false;
		PBasedModel other = (PBasedModel) o;
		return same(getProperty(ID), other.getProperty(ID)) && same(getProperty(TYPE), other.getProperty(TYPE));
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode()
	{
		Object id = getProperty(ID);
		return id == null ? 0 : id.hashCode();
	}

	public String toString()
	{
		return String.valueOf(getProperty(LABEL, getProperty(ID)));
	}

	private transient Vector listeners;

	/**
	 * The listener is told of each property put or removed from now on.
	 */
	public synchronized void addPBasedListener(Listener l)
	{
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
	}

	public synchronized void removePBasedListener(Listener l)
	{
		if (listeners != null)
			listeners.removeElement(l);
	}

	/**
	 * Tells the listeners that the property was added (0), changed (1) or removed (2); the
	 * event's -15030 is the property's name.
	 */
	private void fire(String name, int kind)
	{
		if (listeners == null || listeners.isEmpty())
			return;
		PBasedEvent e = new PBasedEvent();
		e.putProperty("-15030", name);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
		{
			if (kind == 0)
				((Listener) ls[i]).propertyAdded(e);
			else if (kind == 1)
				((Listener) ls[i]).propertyChanged(e);
			else
				((Listener) ls[i]).propertyRemoved(e);
		}
	}
}
