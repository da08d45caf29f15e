package candle.fw.resources;

/**
 * The framework's ids, implemented by the classes that use them.
 */
public interface KfwIds
{
}
