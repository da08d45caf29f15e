package candle.fw.pres;

/**
 * The navigator window of an application context. This library opens none, so a context has no
 * navigator and no workspace switch of one is in progress.
 */
public class CNPClientMgr
{
	public static Navigator getNavigator(Object appContext)
	{
		return null;
	}

	public static boolean isWorkspaceSwitchInProgress(Object appContext)
	{
		return getNavigator(appContext) != null;
	}
}
