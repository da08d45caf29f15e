package candle.fw.model;

/**
 * Thrown when an object cannot be used as given: a model or state an adapter or context
 * cannot take.
 */
public class InvalidObjException extends Exception
{
	public InvalidObjException(Object obj)
	{
		super("invalid object: " + obj);
	}

	/**
	 * The object's property key is invalid (code: the error).
	 */
	public InvalidObjException(int code, Object obj, String key)
	{
		super("invalid object (" + code + "): " + obj + " " + key);
	}
}
