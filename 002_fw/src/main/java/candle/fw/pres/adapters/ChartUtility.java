package candle.fw.pres.adapters;

/**
 * Text helpers of the chart adapter.
 */
public class ChartUtility
{
	/**
	 * The text without control characters: each becomes a space when asked, else it is dropped.
	 */
	public static String removeControlCharacters(String text, boolean toSpace)
	{
		if (text == null)
			return null;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (!Character.isISOControl(c))
				b.append(c);
			else if (toSpace)
				b.append(' ');
		}
		return b.toString();
	}

	/**
	 * The column name of a column id: the part after its table prefix ("Q1.NAME" gives "NAME").
	 */
	public static String getColumnName(String id)
	{
		return id == null ? null : id.substring(id.lastIndexOf('.') + 1);
	}
}
