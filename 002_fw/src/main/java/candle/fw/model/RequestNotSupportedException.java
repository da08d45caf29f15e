package candle.fw.model;

/**
 * A request of a kind no evaluator takes.
 */
public class RequestNotSupportedException extends RuntimeException
{
	public RequestNotSupportedException(String requestType)
	{
		super("request not supported: " + requestType);
	}
}
