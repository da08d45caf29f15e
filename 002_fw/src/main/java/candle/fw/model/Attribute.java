package candle.fw.model;

/**
 * A column of a table: its properties say its type (-16005) and its scale (-16007).
 */
public class Attribute extends PBasedModel
{
	/**
	 * The number of decimal places the column's values are scaled by; 0 when none is set.
	 */
	public int getScale()
	{
		Number scale = (Number) getProperty("-16007");
		return scale == null ? 0 : scale.intValue();
	}

	/**
	 * Whether the column's values stand for texts: it has an enumeration (-16016B, a
	 * PropertySet of value to text).
	 */
	public boolean isEnumerated()
	{
		return getProperty("-16016B") instanceof PropertySet;
	}

	/**
	 * The text the enumeration gives a value, or null when it gives none.
	 */
	public String mapEnum(Integer value, boolean display, PBasedModel locale)
	{
		Object texts = getProperty("-16016B");
		return texts instanceof PropertySet ? (String) ((PropertySet) texts).getProperty(String.valueOf(value)) : null;
	}

	/**
	 * The text of a value: a whole number is shown with the column's scale ("1234" at scale 2
	 * gives "12.34"); anything else as it is.
	 */
	public String format(Object value, boolean edit)
	{
		if (value == null)
			return null;
		try
		{
			return new java.math.BigDecimal(new java.math.BigInteger(value.toString().trim()), getScale()).toPlainString();
		}
		catch (NumberFormatException notWhole)
		{
			return value.toString();
		}
	}
}
