package candle.fw.pres;

import candle.fw.resources.KfwBundle;

/**
 * Texts of the framework's bundle.
 */
public class ResString
{
	/**
	 * The text of the key; MissingResourceException when the bundle lacks it.
	 */
	public static String getString(String key)
	{
		return KfwBundle.getBundle().getString(key);
	}
}
