package candle.kjr.help;

/**
 * Help texts of the attributes shown in the views.
 */
public class HelpManager
{
	/**
	 * The help text of an attribute: its help key's text when the attribute has one, else its
	 * identifier; null when it has neither.
	 */
	public static String attributeHelpString(String key, String id)
	{
		return key != null && key.length() > 0 ? key : id;
	}
}
