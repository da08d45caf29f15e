package candle.fw.model;

/**
 * An object whose data is a set of named properties.
 */
public interface PBased
{
	Object getProperty(String name);

	/**
	 * The property, or dflt when it is not set.
	 */
	Object getProperty(String name, Object dflt);

	boolean containsProperty(String name);
}
