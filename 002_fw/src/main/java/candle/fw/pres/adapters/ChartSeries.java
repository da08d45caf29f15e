package candle.fw.pres.adapters;

import com.objectspace.jgl.Array;

import java.awt.Color;
import java.io.Serializable;

/**
 * A chart series as the view keeps it: its name, its legend label and its colour (a string of
 * candle.kjr.util.Colors).
 */
public class ChartSeries implements Serializable
{
	public static final Color[] DefaultColors = { Color.blue, Color.red, new Color(0, 150, 0), Color.orange,
		Color.magenta, Color.cyan, new Color(128, 64, 0), Color.gray };
	public static final Array SeriesColors = getAvailableColors(new Array());

	private final String name;
	private final String label;
	private String color;

	public ChartSeries(String name, String label, String color)
	{
		this.name = name;
		this.label = label;
		this.color = color;
	}

	/**
	 * The default colours not in usedColors, followed by those that are (so that there is
	 * always one per default colour).
	 */
	public static Array getAvailableColors(Array usedColors)
	{
		Array free = new Array();
		Array used = new Array();
		for (int i = 0; i < DefaultColors.length; i++)
		{
			boolean isUsed = false;
			for (int j = 0; j < usedColors.size() && !isUsed; j++)
				isUsed = DefaultColors[i].equals(usedColors.at(j));
			(isUsed ? used : free).add(DefaultColors[i]);
		}
		for (int i = 0; i < used.size(); i++)
			free.add(used.at(i));
		return free;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}
}
