package candle.fw.functions;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The functions a situation's formula can apply to attributes, each taking values of a type:
 * VALUE (the value itself, any type), DATE (a time stamp's date) and the numeric ones.
 */
public class FunctorMgr
{
	private static final FunctorMgr manager = new FunctorMgr();

	private final Vector functors = new Vector();

	private FunctorMgr()
	{
		add("VALUE", "Value", "java.lang.Object");
		add("DATE", "Date", "java.util.Date");
		add("AVG", "Average", "java.lang.Number");
		add("CHANGE", "Change", "java.lang.Number");
		add("COUNT", "Count", "java.lang.Number");
		add("MAX", "Maximum", "java.lang.Number");
		add("MIN", "Minimum", "java.lang.Number");
		add("PCTCHANGE", "Percent change", "java.lang.Number");
		add("SUM", "Sum", "java.lang.Number");
	}

	private void add(String name, String description, String valueType)
	{
		functors.addElement(new SituationFunctor(name, description, valueType, true));
	}

	public static FunctorMgr getManager()
	{
		return manager;
	}

	/**
	 * A new array of the functions that take values of that type (a class name): those whose
	 * value type is the type or one of its supertypes.
	 */
	public Array getFunctorsByType(String type)
	{
		Class valueClass = null;
		try
		{
			valueClass = Class.forName(type);
		}
		catch (ClassNotFoundException e)
		{
		}
		Array result = new Array();
		for (Enumeration e = functors.elements(); e.hasMoreElements();)
		{
			AbstractFunctor f = (AbstractFunctor) e.nextElement();
			if (f.getValueType().equals(type) || valueClass != null && takes(f, valueClass))
				result.add(f);
		}
		return result;
	}

	private static boolean takes(AbstractFunctor f, Class valueClass)
	{
		try
		{
			return Class.forName(f.getValueType()).isAssignableFrom(valueClass);
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * The function of that name, or null.
	 */
	public AbstractFunctor getFunctor(String name)
	{
		for (Enumeration e = functors.elements(); e.hasMoreElements();)
		{
			AbstractFunctor f = (AbstractFunctor) e.nextElement();
			if (f.getProperty(AbstractFunctor.LABEL).equals(name))
				return f;
		}
		return null;
	}
}
