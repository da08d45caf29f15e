package candle.fw.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies, through serialization.
 */
public class ObjectCloneHelper
{
	/**
	 * A copy of the object and of everything it holds; null for null. Throws
	 * IllegalArgumentException when some part cannot be serialized.
	 */
	public static Object cloneDeep(Object o)
	{
		if (o == null)
			return null;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("cannot copy " + o.getClass().getName(), e);
		}
	}
}
