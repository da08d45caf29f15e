package candle.fw.model;

import java.util.AbstractMap;
import java.util.Map;

/**
 * An event about a model, its data held as named properties.
 */
public class PBasedEvent extends PropertySet
{
	public PBasedEvent()
	{
	}

	/**
	 * The property as a name and value pair (the value null when there is none).
	 */
	public Map.Entry getPropertyElement(String name)
	{
		return new AbstractMap.SimpleEntry(name, getProperty(name));
	}
}
