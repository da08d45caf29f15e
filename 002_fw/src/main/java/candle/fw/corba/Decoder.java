/*
 * Turns the Anys that Encoder builds back into Java objects, recursing through anyToObject. Simple
 * kinds map straight to strings, boxed numbers, booleans or null; a property sequence becomes a
 * model object through sequenceToPBased; a sequence of Any becomes either a container or an Object
 * array. A container is recognised when its first part is a property sequence that decodes to a
 * PBasedContainer; its remaining parts are then read in the order Encoder writes them: for a
 * table, the column array, then the elements.
 */
package candle.fw.corba;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * Reads back the objects that Encoder puts into Anys.
 */
public class Decoder
{
	/**
	 * The model object of a property sequence: of the class its property "" names, else a property set.
	 */
	public static PBased sequenceToPBased(Property[] props)
	{
		MutablePBased pb = new PropertySet();
		int start = 0;

		// A class is looked up only when the first property carries the class marker; otherwise a
		// PropertySet collects every property, starting from index 0.
		if (props.length > 0 && props[0].name.equals(Encoder.CLASS))
		{
			start = 1;
			try
			{
				// The named class needs a no-argument constructor and must implement
				// MutablePBased; a missing class, a failed construction or a failed cast all
				// surface as BAD_TYPECODE.
				pb = (MutablePBased) Class.forName((String) anyToObject(props[0].value)).getDeclaredConstructor().newInstance();
			}
			catch (Exception exc)
			{
				throw new BAD_TYPECODE("not a model class: " + exc);
			}
		}
		for (int i = start; i < props.length; i++)
			pb.putProperty(props[i].name, anyToObject(props[i].value));
		return pb;
	}

	public static Object anyToObject(Any any)
	{
		TypeCode tc = any.type();

		// Kinds not listed here fall through to the sequence checks below.
		switch (tc.kind().value())
		{
			case TCKind._tk_null	:
				return null;
			case TCKind._tk_wstring	:
				return any.extract_wstring();
			case TCKind._tk_string	:
				return any.extract_string();
			case TCKind._tk_long	:
				// A CORBA long is 32 bits and so maps to Integer; a longlong maps to Long.
				return new Integer(any.extract_long());
			case TCKind._tk_longlong	:
				return new Long(any.extract_longlong());
			case TCKind._tk_short	:
				return new Short(any.extract_short());
			case TCKind._tk_double	:
				return new Double(any.extract_double());
			case TCKind._tk_float	:
				return new Float(any.extract_float());
			case TCKind._tk_boolean	:
				return Boolean.valueOf(any.extract_boolean());
		}
		if (tc.equivalent(PropertySequenceHelper.type()))
			return sequenceToPBased(PropertySequenceHelper.extract(any));
		if (!tc.equivalent(AnySequenceHelper.type()))
			throw new BAD_TYPECODE("cannot read a " + tc.kind().value());

		Any[] parts = AnySequenceHelper.extract(any);
		Object first = parts.length > 0 ? anyToObject(parts[0]) : null;
		// Requiring parts[0] to be a property sequence keeps an array whose first cell is itself a
		// container from being mistaken for a container.
		if (first instanceof PBasedContainer && parts[0].type().equivalent(PropertySequenceHelper.type()))
		{
			int start = 1;
			if (first instanceof PBasedTable)
			{
				// For a table, part 1 is the column array, so the elements start at index 2.
				Object[] columns = (Object[]) anyToObject(parts[start++]);
				for (int i = 0; i < columns.length; i++)
					((PBasedTable) first).addColumn(columns[i]);
			}
			addElementsToPBased((PBased) first, parts, start);
			return first;
		}

		Object[] array = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			array[i] = i == 0 ? first : anyToObject(parts[i]);
		return array;
	}

	/**
	 * Adds the objects of data, from start on, to a container.
	 */
	public static void addElementsToPBased(PBased pb, Any[] data, int start)
	{
		// pb must be a PBasedContainer; start skips the parts that are not elements.
		for (int i = start; i < data.length; i++)
			((PBasedContainer) pb).add(anyToObject(data[i]));
	}
}
