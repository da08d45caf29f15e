package candle.kjr.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The colours the views share.
 */
public class Colors
{
	private static final Color TABLE_GRID = new Color(192, 192, 192);

	public static Color tableGrid()
	{
		return TABLE_GRID;
	}

	public static Color tableBackground()
	{
		return Color.white;
	}

	public static Color chartGrid()
	{
		return TABLE_GRID;
	}

	/**
	 * The colour of a string: a colour name of java.awt.Color ("red", "lightGray") or "r,g,b";
	 * null for any other string.
	 */
	public static Color parseColor(String s)
	{
		try
		{
			String[] rgb = s.split(",");
			if (rgb.length == 3)
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			Field f = Color.class.getField(s.trim());
			return Character.isLowerCase(f.getName().charAt(0)) && f.getType() == Color.class ? (Color) f.get(null) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The "r,g,b" string of a colour.
	 */
	public static String buildColorString(Color c)
	{
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * The name of the colour a string gives when the colour has one, else the string itself.
	 */
	public static String mapColor(String s)
	{
		Color c = parseColor(s);
		Field[] fields = Color.class.getFields();
		for (int i = 0; c != null && i < fields.length; i++)
			if (Modifier.isStatic(fields[i].getModifiers()) && Character.isLowerCase(fields[i].getName().charAt(0))
				&& c.equals(parseColor(fields[i].getName())))
				return fields[i].getName();
		return s;
	}
}
