package candle.kjr.resource;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

/**
 * Texts and images by key, from a properties bundle. An image key's text is the image file's
 * path, relative to the bundle's folder.
 */
public class Bundle
{
	private final ResourceBundle texts;
	private final String folder;

	/**
	 * @param name the bundle's base name, e.g. "candle.fw.resources.KfwBundle"
	 */
	public Bundle(String name)
	{
		texts = ResourceBundle.getBundle(name);
		folder = name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/');
	}

	public String getString(String key)
	{
		return texts.getString(key);
	}

	/**
	 * The key's text with {0}, {1}... replaced by the arguments (java.text.MessageFormat).
	 */
	public String getString(String key, Object... args)
	{
		return java.text.MessageFormat.format(getString(key), args);
	}

	/**
	 * The image named by the key's text, or null when it cannot be read.
	 */
	public Image getImage(String key)
	{
		URL url = Bundle.class.getClassLoader().getResource(folder + getString(key));
		try
		{
			return url == null ? null : ImageIO.read(url);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
