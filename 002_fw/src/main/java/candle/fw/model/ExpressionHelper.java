package candle.fw.model;

/**
 * Helpers for query expressions.
 */
public class ExpressionHelper
{
	/**
	 * Told of each value of an expression; returns the value to use instead, or null to keep it.
	 */
	public interface ExpressionScrubber
	{
		Object scrubValue(Attribute a, Object val);
	}
}
