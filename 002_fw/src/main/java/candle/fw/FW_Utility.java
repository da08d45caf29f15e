package candle.fw;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared helpers of the framework.
 */
public class FW_Utility
{
	/**
	 * The short date form, the same pattern as the bundle's KFW0092.
	 */
	public static DateFormat dFormatShort = new SimpleDateFormat("MM/dd/yyyy");
}
