package candle.fw.model;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Vector;

/**
 * The state of the system, kept as properties: the server's state (-902: 0 available, 1 pipeline
 * failure, 2 unavailable) and the shutdown (-916). Each listener hears, through its filter, of the
 * properties that change: the event's -15030 names the property, and holds the new value under that name.
 */
public class SystemStateMgr extends PBasedModel
{
	public static final String SERVER_STATE	= "-902";
	public static final String SHUTDOWN		= "-916";
	/** Property of a server state event: the details of the state, or none. */
	public static final String DETAILS		= "-15031";

	private static SystemStateMgr manager;
	private final Vector listeners = new Vector();

	public static synchronized SystemStateMgr getManager()
	{
		if (manager == null)
			manager = new SystemStateMgr();
		return manager;
	}

	public static void addStateListener(PBasedModel.Listener listener, UnaryPredicate filter)
	{
		getManager().listeners.addElement(new Object[] { listener, filter });
	}

	public static boolean isShutdownInProgress()
	{
		return Boolean.TRUE.equals(getManager().getProperty(SHUTDOWN));
	}

	public static boolean isServerAvailable()
	{
		return getServerState() != 2;
	}

	public static int getServerState()
	{
		return ((Number) getManager().getProperty(SERVER_STATE, new Integer(0))).intValue();
	}

	public static void setServerState(int state)
	{
		setServerState(state, null);
	}

	public static synchronized void setServerState(int state, MutablePBased details)
	{
		SystemStateMgr mgr = getManager();
		Object old = mgr.getProperty(SERVER_STATE);
		Integer value = new Integer(state);

		if (value.equals(old))
			return;
		mgr.putProperty(SERVER_STATE, value);

		PBasedEvent e = new PBasedEvent();
		e.putProperty("-15030", SERVER_STATE);
		e.putProperty(SERVER_STATE, value);
		e.putProperty(DETAILS, details);
		Object[] all = mgr.listeners.toArray();
		for (int i = 0; i < all.length; i++)
		{
			Object[] pair = (Object[]) all[i];
			if (((UnaryPredicate) pair[1]).execute(e))
			{
				if (old == null)
					((PBasedModel.Listener) pair[0]).propertyAdded(e);
				else
					((PBasedModel.Listener) pair[0]).propertyChanged(e);
			}
		}
	}
}
