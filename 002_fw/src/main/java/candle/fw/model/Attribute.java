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
}
