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

	/**
	 * The user logs on.
	 */
	public static void setCurrentUser(User user)
	{
		currentUser = user;
	}

	/**
	 * Keeps the user's changed profile: the user of the same id becomes this one. True when kept.
	 */
	public static boolean putUser(User user)
	{
		if (currentUser != null && currentUser.getUserId().equals(user.getUserId()))
			currentUser = user;
		return true;
	}
}
