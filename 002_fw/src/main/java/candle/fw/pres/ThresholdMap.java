package candle.fw.pres;

import candle.kjr.util.Threshold;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * The threshold states by severity level, each with its colour and its images: a square of its
 * colour, and a smaller triangle of it for column headers. A level with no state has no
 * threshold (null); the null threshold (level 0, no colour, no image) stands for "no state".
 */
public class ThresholdMap
{
	private static final Threshold NULL_THRESHOLD = new Threshold("", 0, null, null, null);
	private static final Hashtable thresholds = new Hashtable();

	static
	{
		add("Informational", 20, new Color(0, 102, 204));
		add("Warning", 50, new Color(255, 204, 0));
		add("Critical", 90, new Color(204, 0, 0));
	}

	private static void add(String name, int severity, Color color)
	{
		thresholds.put(new Integer(severity), new Threshold(name, severity, color, image(color, false),
			image(color, true)));
	}

	private static Image image(Color color, boolean triangle)
	{
		int size = triangle ? 9 : 12;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		if (triangle)
			g.fillPolygon(new int[] {0, size / 2, size - 1}, new int[] {size - 1, 0, size - 1}, 3);
		else
			g.fillRect(0, 0, size, size);
		g.dispose();
		return img;
	}

	public static Threshold getNullThreshold()
	{
		return NULL_THRESHOLD;
	}

	/**
	 * The state of that severity level, or null when there is none.
	 */
	public static Threshold getThreshold(int severity)
	{
		return (Threshold) thresholds.get(new Integer(severity));
	}
}
