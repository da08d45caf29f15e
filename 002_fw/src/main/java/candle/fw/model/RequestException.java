/*
 * Carries a failed request's details as properties: either a set the caller gives, or a fresh
 * PropertySet holding only the error code under -2101, which getErrorCode reads back.
 */
package candle.fw.model;

/**
 * A request failed. Its details are properties; the error code is -2101.
 */
public class RequestException extends OperationException
{
	private final PBasedRequest request;
	private final MutablePBased properties;

	public RequestException(PBasedRequest request, int errorCode)
	{
		this(request, new PropertySet());
		properties.putProperty("-2101", new Integer(errorCode));
	}

	public RequestException(PBasedRequest request, MutablePBased properties)
	{
		this.request = request;
		this.properties = properties;
	}

	public int getErrorCode()
	{
		// Throws NullPointerException when the properties hold no -2101, which the second
		// constructor does not put.
		return ((Number) properties.getProperty("-2101")).intValue();
	}

	public MutablePBased getProperties()
	{
		return properties;
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}
}
