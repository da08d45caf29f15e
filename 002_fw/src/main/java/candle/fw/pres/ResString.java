package candle.fw.pres;

import java.util.ResourceBundle;

/**
 * Texts of the framework's bundle (candle/fw/resources/KfwBundle.properties).
 */
public class ResString
{
	/**
	 * The text of the key; MissingResourceException when the bundle lacks it.
	 */
	public static String getString(String key)
	{
		return ResourceBundle.getBundle("candle.fw.resources.KfwBundle").getString(key);
	}
}
