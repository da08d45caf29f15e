package candle.fw.model;

import candle.fw.util.ExpressionPredicate;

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

	/**
	 * Names the criterion's attribute in its text by its table name, less the leading '#'.
	 */
	public static void setCaptionNameFromTableName(ExpressionPredicate p)
	{
		String name = p.getTableName();
		p.setCaptionName(name != null && name.startsWith("#") ? name.substring(1) : name);
	}

	/**
	 * The value an enumeration text stands for. Only the attribute's id is given here, and no
	 * enumeration is kept by id, so the value is given back as it is.
	 */
	public static String tryToConvertEnumerationToValue(String attribute, String value)
	{
		return value;
	}
}
