package candle.fw.util;

/**
 * An operation could not be done: the message names it; the exception that made it fail, if
 * known, is kept.
 */
public class FailedOperationException extends RuntimeException
{
	private final Exception originatingException;

	public FailedOperationException(String message)
	{
		this(message, null);
	}

	public FailedOperationException(String message, Exception originatingException)
	{
		super(message, originatingException);
		this.originatingException = originatingException;
	}

	public Exception getOriginatingException()
	{
		return originatingException;
	}
}
