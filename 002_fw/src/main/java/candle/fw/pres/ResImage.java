package candle.fw.pres;

import java.awt.Image;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * Images of the framework's bundle: the key's text names the image file, under the bundle's
 * folder (candle/fw/resources).
 */
public class ResImage
{
	/**
	 * The image of the key, or null when the key or its file is missing.
	 */
	public static Image getImage(String key)
	{
		try
		{
			URL url = ResImage.class.getResource("/candle/fw/resources/" + ResString.getString(key));
			return url == null ? null : ImageIO.read(url);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
