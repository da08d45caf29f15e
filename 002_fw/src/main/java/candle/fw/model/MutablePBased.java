package candle.fw.model;

/**
 * A PBased whose properties can be set and removed.
 */
public interface MutablePBased extends PBased
{
	void putProperty(String name, Object value);

	void removeProperty(String name);
}
