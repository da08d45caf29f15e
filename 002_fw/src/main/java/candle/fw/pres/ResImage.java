package candle.fw.pres;

import candle.fw.resources.KfwBundle;

import java.awt.Image;

/**
 * Images of the framework's bundle.
 */
public class ResImage
{
	/**
	 * The image of the key, or null when its file cannot be read.
	 */
	public static Image getImage(String key)
	{
		return KfwBundle.getBundle().getImage(key);
	}
}
