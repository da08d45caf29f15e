package candle.fw.model;

/**
 * An operation (a request to the server) that failed.
 */
public class OperationException extends Exception
{
	public OperationException()
	{
	}
}
