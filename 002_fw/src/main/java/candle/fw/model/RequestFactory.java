/*
 * Builds each request from the same four arguments the PBasedRequest constructor takes.
 */
package candle.fw.model;

/**
 * Makes requests.
 */
public class RequestFactory
{
	public static PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID)
	{
		return new PBasedRequest(requestType, operation, objectType, objectID);
	}
}
