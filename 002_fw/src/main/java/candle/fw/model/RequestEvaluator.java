package candle.fw.model;

/**
 * Evaluates requests: finds their results.
 */
public interface RequestEvaluator
{
	void executeRequest(PBasedRequest r) throws RequestException;
}
