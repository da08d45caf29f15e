package candle.fw.model;

import com.objectspace.jgl.Array;

/**
 * An array of model objects.
 */
public class PBasedArray extends Array
{
	/**
	 * A copy of the array and of the objects it holds.
	 */
	public Object cloneDeep() throws CloneNotSupportedException
	{
		try
		{
			return ObjectCloneHelper.cloneDeep(this);
		}
		catch (IllegalArgumentException e)
		{
			throw new CloneNotSupportedException(e.getMessage());
		}
	}
}
