package candle.fw.util;

import java.applet.Applet;

/**
 * The application's context.
 */
public class CNPAppContextMgr
{
	/**
	 * The applet of a browser client; this build has only the desktop client, so none.
	 */
	public static Applet getSafeAppletIfBrowserClient()
	{
		return null;
	}
}
