package candle.fw.model;

/**
 * A PBased whose properties can be set and removed.
 */
public interface MutablePBased extends PBased
{
	void putProperty(String name, Object value);

	void removeProperty(String name);

	/**
	 * The property; inherited says whether a value may come from where this one inherits from
	 * (none by default).
	 */
	default Object getProperty(String name, boolean inherited)
	{
		return getProperty(name);
	}
}
