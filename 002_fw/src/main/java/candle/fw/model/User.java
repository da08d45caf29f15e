package candle.fw.model;

import java.util.regex.Pattern;

/**
 * A user of the client: the user's id, properties and the permissions granted.
 */
public class User extends PropertySet
{
	private final String userId;
	private final String[] permissions;

	public User(String userId, String[] permissions)
	{
		this.userId = userId;
		this.permissions = permissions == null ? new String[0] : permissions;
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * Whether a permission granted matches the one asked, a path whose "*" parts match any part.
	 */
	public boolean isPermitted(String permission)
	{
		String regex = ("\\Q" + permission + "\\E").replace("*", "\\E[^/]*\\Q");

		for (int i = 0; i < permissions.length; i++)
			if (Pattern.matches(regex, permissions[i]))
				return true;
		return false;
	}
}
