package candle.kjr.util;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;

/**
 * A threshold state: its name, its severity level (the higher, the more severe), the colour
 * that marks a cell in that state and its images (the full one and a smaller one for headers).
 * Two thresholds are equal when their severity levels are.
 */
public class Threshold implements Serializable
{
	private final String name;
	private final Integer severity;
	private final Color color;
	private final transient Image image;
	private final transient Image alternateImage;

	public Threshold(String name, int severity, Color color, Image image, Image alternateImage)
	{
		this.name = name;
		this.severity = new Integer(severity);
		this.color = color;
		this.image = image;
		this.alternateImage = alternateImage;
	}

	public String name()
	{
		return name;
	}

	public Integer severityLevel()
	{
		return severity;
	}

	/**
	 * The colour of the state, or null for no state.
	 */
	public Color color()
	{
		return color;
	}

	public Image image()
	{
		return image;
	}

	public Image alternateImage()
	{
		return alternateImage;
	}

	public boolean equals(Object o)
	{
		return o instanceof Threshold && ((Threshold) o).severity.equals(severity);
	}

	public int hashCode()
	{
		return severity.hashCode();
	}

	public String toString()
	{
		return name;
	}
}
