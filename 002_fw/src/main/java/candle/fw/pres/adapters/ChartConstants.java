package candle.fw.pres.adapters;

import java.awt.Font;

/**
 * Defaults shared by the chart adapter and the gauge dialogs. Colours are strings that
 * candle.kjr.util.Colors parses.
 */
public interface ChartConstants
{
	Font DEF_GAUGE_NEEDLE_SLIDER_FONT = new Font("Dialog", Font.PLAIN, 10);
	String[] DefaultGaugeColors = { "black", "red", "green", "blue", "yellow", "orange", "magenta", "cyan", "gray", "white" };
	String DEF_GAUGE_NEEDLE_COLOR_STR = "black";
}
