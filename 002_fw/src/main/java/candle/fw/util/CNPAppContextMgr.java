package candle.fw.util;

import java.applet.Applet;

/**
 * The application's context.
 */
public class CNPAppContextMgr
{
	private static final CNPAppContext appContext = new CNPAppContext();

	/**
	 * The application's context.
	 */
	public static CNPAppContext getSafeAppContext()
	{
		return appContext;
	}

	/**
	 * The applet of a browser client; this build has only the desktop client, so none.
	 */
	public static Applet getSafeAppletIfBrowserClient()
	{
		return null;
	}
}
