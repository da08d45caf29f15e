package candle.fw.model;

/**
 * Makes objects by name: from a class name, or from a descriptor whose type (-1021) names the
 * class, made with the descriptor when it has such a constructor.
 */
public class ObjectFactory
{
	public static Object make(String className) throws Exception
	{
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	public static Object make(PBased descriptor) throws Exception
	{
		Class type = Class.forName((String) descriptor.getProperty("-1021"));
		try
		{
			return type.getConstructor(PBased.class).newInstance(descriptor);
		}
		catch (NoSuchMethodException e)
		{
			return type.getDeclaredConstructor().newInstance();
		}
	}
}
