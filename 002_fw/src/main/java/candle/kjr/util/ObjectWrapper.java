package candle.kjr.util;

/**
 * An object that stands for another one.
 */
public interface ObjectWrapper
{
	Object getObject();
}
