package candle.fw.pres.adapters;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Defaults shared by the chart adapter and the gauge dialogs. Colours are strings that
 * candle.kjr.util.Colors parses.
 */
public interface ChartConstants
{
	/**
	 * The category (-4052) that stands for the history time column, if the request has one.
	 */
	String DEFAULT_CATEGORY_LABEL = "*DEFAULT*";
	Border HEADER_BORDER_TYPE = BorderFactory.createEtchedBorder();
	Border LEGEND_BORDER_TYPE = BorderFactory.createLineBorder(java.awt.Color.gray);
	Font DEF_GAUGE_NEEDLE_SLIDER_FONT = new Font("Dialog", Font.PLAIN, 10);
	String[] DefaultGaugeColors = { "black", "red", "green", "blue", "yellow", "orange", "magenta", "cyan", "gray", "white" };
	String DEF_GAUGE_NEEDLE_COLOR_STR = "black";
}
