package candle.fw.util;

import java.util.Properties;

/**
 * The client's settings: those put here, else the system properties; and the hub's clock offset.
 */
public class CNPGlobalAppContext
{
	private static final Properties properties = new Properties(System.getProperties());
	private static int hubDelta;

	public static String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public static void putProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	/**
	 * This build runs only as a desktop application.
	 */
	public static boolean isDesktopClient()
	{
		return true;
	}

	/**
	 * Sets how many seconds this machine's clock is ahead of the hub's.
	 */
	public static void setHUBDelta(int seconds)
	{
		hubDelta = seconds;
	}

	/**
	 * The hub's time is not known: no offset.
	 */
	public static void setHUBDelta()
	{
		hubDelta = 0;
	}

	/**
	 * How many seconds this machine's clock is ahead of the hub's, as the last heartbeat found.
	 */
	public static int getHUBDelta()
	{
		return hubDelta;
	}
}
