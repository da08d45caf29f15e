package candle.kjr.util;

import java.util.Vector;

/**
 * Holds the application's singletons, so that they live as long as the application.
 */
public class SingletonManager
{
	private static final Vector singletons = new Vector();

	public static void add(Object singleton)
	{
		singletons.addElement(singleton);
	}
}
