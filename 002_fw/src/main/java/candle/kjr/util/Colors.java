package candle.kjr.util;

import java.awt.Color;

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
}
