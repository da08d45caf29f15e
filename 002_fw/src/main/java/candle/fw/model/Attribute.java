package candle.fw.model;

import java.math.BigDecimal;

/**
 * A column of a table: its properties say its type (-16005) and its scale (-16007).
 */
public class Attribute extends PBasedModel
{
	public Attribute()
	{
	}

	/**
	 * An attribute with the model's properties.
	 */
	public Attribute(PBasedModel model)
	{
		for (java.util.Enumeration e = model.getProperties().propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			putProperty(name, model.getProperty(name));
		}
	}

	/**
	 * The alignment set for the column's cells (-16016C: 0 left, 1 right, 2 centre), or -1.
	 */
	public Number getAlignmentOverride()
	{
		return (Number) getProperty("-16016C", new Integer(-1));
	}

	private boolean isNumeric()
	{
		Object type = getProperty("-16005");
		return type instanceof Number && ((Number) type).intValue() == 2;
	}

	/**
	 * The text of a value of the column. A stored whole number of a numeric column (-16005 2) is
	 * shown at the column's scale ("1234" at scale 2 gives "12.34"); with edit set the value is
	 * one a user typed, given back at the scale ("12.3" gives "12.30"), or null when it is no
	 * number. Other values are their own text.
	 */
	public String format(String value, boolean edit, PropertySet props)
	{
		if (!isNumeric() || value == null)
			return value;
		try
		{
			if (edit)
				return new BigDecimal(value.trim()).setScale(getScale(), BigDecimal.ROUND_HALF_UP).toPlainString();
			return new BigDecimal(new java.math.BigInteger(value.trim()), getScale()).toPlainString();
		}
		catch (NumberFormatException e)
		{
			return edit ? null : value;
		}
	}

	/**
	 * The stored form of a typed value of a numeric column ("12.34" at scale 2 gives "1234"),
	 * or null when it is no number, has more decimals than the scale, or is negative for an
	 * unsigned type (-16016A TYPE); other columns store the text as it is.
	 */
	public Object unFormat(String text, PropertySet props)
	{
		if (!isNumeric() || text == null)
			return text;
		try
		{
			BigDecimal d = new BigDecimal(text.trim());
			PropertySet type = (PropertySet) getProperty("-16016A");
			if (d.signum() < 0 && type != null && String.valueOf(type.getProperty("TYPE")).endsWith("UnsignedInteger"))
				return null;
			return d.movePointRight(getScale()).toBigIntegerExact().toString();
		}
		catch (ArithmeticException e)
		{
			return null;
		}
	}

	/**
	 * Whether the value suits the column: a number for a numeric column (else
	 * NumberFormatException), at most the maximum length (-16006) for a text column (-16005 4).
	 */
	public boolean validate(String value)
	{
		if (isNumeric())
			new BigDecimal(value.trim());
		Object type = getProperty("-16005");
		Number max = (Number) getProperty("-16006");
		return !(type instanceof Number && ((Number) type).intValue() == 4 && max != null && value.length() > max.intValue());
	}

	/**
	 * The number of decimal places the column's values are scaled by; 0 when none is set.
	 */
	public int getScale()
	{
		Number scale = (Number) getProperty("-16007");
		return scale == null ? 0 : scale.intValue();
	}

	/**
	 * Whether the column's values stand for texts: it has an enumeration (-16016E, a
	 * PropertySet of value to text).
	 */
	public boolean isEnumerated()
	{
		return getProperty("-16016E") instanceof PropertySet;
	}

	/**
	 * The text the enumeration gives a value, or null when it gives none.
	 */
	public String mapEnum(Integer value, boolean display, PBasedModel locale)
	{
		Object texts = getProperty("-16016E");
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
