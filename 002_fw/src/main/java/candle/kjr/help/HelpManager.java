package candle.kjr.help;

/**
 * Help texts of the attributes shown in the views.
 */
public class HelpManager
{
	/**
	 * The help text of an attribute, given its help key and its identifier (TABLE.ATTRIBUTE).
	 * The help topics the keys name are in the product help, not in the client, so the text is
	 * the identifier, or the key when there is no identifier.
	 */
	public static String attributeHelpString(String key, String id)
	{
		return id != null ? id : key;
	}
}
