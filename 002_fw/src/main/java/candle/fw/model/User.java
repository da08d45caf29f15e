package candle.fw.model;

import com.objectspace.jgl.Array;

import java.util.regex.Pattern;

/**
 * A user of the client: the user's id, properties and the permissions granted.
 */
public class User extends PropertySet
{
	private final String userId;
	private final String[] permissions;
	private final Array assignedViews = new Array();

	public User(String userId, String[] permissions)
	{
		this.userId = userId;
		this.permissions = permissions == null ? new String[0] : permissions;
	}

	/**
	 * The navigator views assigned to the user: each with its id -1020, name -1022, description
	 * -1023, type -5003, root -5004, whether editable -1036 and whether deleted -1100.
	 */
	public Array getAssignedViews()
	{
		return assignedViews;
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
