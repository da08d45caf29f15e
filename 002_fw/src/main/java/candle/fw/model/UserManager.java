package candle.fw.model;

/**
 * Knows the users of the client.
 */
public class UserManager
{
	private static User currentUser;

	/**
	 * The user logged on, or null.
	 */
	public static User getCurrentUser()
	{
		return currentUser;
	}
}
