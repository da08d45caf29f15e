package candle.fw;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shared helpers of the framework.
 */
public class FW_Utility
{
	/**
	 * The short date form, the same pattern as the bundle's KFW0092.
	 */
	public static DateFormat dFormatShort = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * The time of a hub time stamp "CYYMMDDHHMMSSmmm" (C: 0 for the 1900s, 1 for the 2000s; the
	 * milliseconds may be left off), in this machine's time zone if localTime, else in GMT.
	 */
	public static Calendar calendarFromCTTimeStamp(String stamp, boolean localTime)
	{
		Calendar c = localTime ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		c.clear();
		c.set(1900 + 100 * part(stamp, 0, 1) + part(stamp, 1, 3), part(stamp, 3, 5) - 1, part(stamp, 5, 7),
			part(stamp, 7, 9), part(stamp, 9, 11), part(stamp, 11, 13));
		if (stamp.length() >= 16)
			c.set(Calendar.MILLISECOND, part(stamp, 13, 16));
		return c;
	}

	private static int part(String stamp, int from, int to)
	{
		return Integer.parseInt(stamp.substring(from, to));
	}

	/**
	 * Whether the point is over the label's icon, the label laid out in bounds: the icon
	 * vertically centred, at the left (text on its right) or else at the right.
	 */
	public static boolean pointOverLabelImage(JLabel label, Rectangle bounds, Point p)
	{
		Icon icon = label.getIcon();
		if (icon == null)
			return false;
		int x = label.getHorizontalTextPosition() == SwingConstants.RIGHT ? bounds.x : bounds.x + bounds.width - icon.getIconWidth();
		return new Rectangle(x, bounds.y + (bounds.height - icon.getIconHeight()) / 2, icon.getIconWidth(), icon.getIconHeight()).contains(p);
	}
}
