/*
 * Converts outgoing objects into Anys, recursing through objectToAny and building a new Any on
 * each call. The tests in objectToAny run in a fixed order, and the order matters. Plain sequences
 * are caught before containers, and containers are caught before plain models, because a container
 * is also a model. modelToAny places the class marker before a model's properties. A container is
 * encoded as a sequence of parts in a fixed layout: the model, for a table its columns, then the
 * elements. Decoder reads these parts back in the same order.
 */
package candle.fw.corba;

import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

/**
 * Puts the objects that go to the server into Anys: null, strings, numbers, booleans, arrays
 * and table rows (a sequence of any), model objects (their properties, led by the property "" that names their
 * class) and model containers (a sequence of any: the model, for a table its columns, then the
 * elements). Decoder reads them back.
 */
public class Encoder
{
	/**
	 * Decoder compares against this same property name to decide which class to instantiate.
	 */
	static final String CLASS = "";

	public static Any objectToAny(Object o)
	{
		Any any = ORB.init().create_any();

		// No value is inserted for null, so the Any is returned as created.
		if (o == null)
			return any;
		else if (o instanceof String)
			any.insert_wstring((String) o);
		else if (o instanceof Integer)
			any.insert_long(((Integer) o).intValue());
		else if (o instanceof Long)
			any.insert_longlong(((Long) o).longValue());
		else if (o instanceof Short)
			any.insert_short(((Short) o).shortValue());
		else if (o instanceof Double)
			any.insert_double(((Double) o).doubleValue());
		else if (o instanceof Float)
			any.insert_float(((Float) o).floatValue());
		else if (o instanceof Boolean)
			any.insert_boolean(((Boolean) o).booleanValue());
		else if (o instanceof Object[])
			AnySequenceHelper.insert(any, toAnys((Object[]) o));
		else if (o instanceof Sequence && !(o instanceof PBasedContainer))
		{
			// The cells are copied into an array so that a row is encoded exactly like an
			// Object[].
			Vector cells = new Vector();
			for (Enumeration e = ((Sequence) o).elements(); e.hasMoreElements();)
				cells.addElement(e.nextElement());
			AnySequenceHelper.insert(any, toAnys(cells.toArray()));
		}
		else if (o instanceof PBasedContainer)
		{
			PBasedContainer c = (PBasedContainer) o;
			Vector parts = new Vector();

			// The model part comes first and carries the container's class name, so Decoder
			// rebuilds the right container subclass.
			parts.addElement(modelToAny(c));
			if (c instanceof PBasedTable)
			{
				Object[] columns = new Object[((PBasedTable) c).getColumnCount()];
				for (int i = 0; i < columns.length; i++)
					columns[i] = ((PBasedTable) c).getColumn(i);
				// The columns travel as one nested array, which forms the second part.
				parts.addElement(objectToAny(columns));
			}
			for (Enumeration e = c.elements(); e.hasMoreElements();)
				parts.addElement(objectToAny(e.nextElement()));
			// The parts stay in the order they were added: model, columns, elements.
			AnySequenceHelper.insert(any, (Any[]) parts.toArray(new Any[parts.size()]));
		}
		else if (o instanceof PBased)
			any = modelToAny((PBased) o);
		else
			throw new BAD_PARAM("cannot send a " + o.getClass().getName());
		return any;
	}

	private static Any modelToAny(PBased pb)
	{
		Any any = ORB.init().create_any();
		Property[] props = mapPBasedToPropertySequence(pb);
		Property[] marked = new Property[props.length + 1];

		// The class name is itself encoded as a wstring through objectToAny.
		marked[0] = new Property(CLASS, objectToAny(pb.getClass().getName()));
		// The properties are shifted up by one so that the marker sits at index 0.
		System.arraycopy(props, 0, marked, 1, props.length);
		PropertySequenceHelper.insert(any, marked);
		return any;
	}

	private static Any[] toAnys(Object[] objects)
	{
		Any[] anys = new Any[objects.length];

		for (int i = 0; i < objects.length; i++)
			anys[i] = objectToAny(objects[i]);
		return anys;
	}

	/**
	 * The properties of a property set or a model.
	 */
	public static Property[] mapPBasedToPropertySequence(PBased pb)
	{
		// A PBasedModel hands over its property set; any other argument must itself be a
		// PropertySet, or the cast throws ClassCastException.
		PropertySet ps = pb instanceof PBasedModel ? ((PBasedModel) pb).getProperties() : (PropertySet) pb;
		Vector props = new Vector();

		for (Enumeration e = ps.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			// Each value is encoded recursively, so nested models and arrays are carried as well.
			props.addElement(new Property(name, objectToAny(ps.getProperty(name))));
		}
		return (Property[]) props.toArray(new Property[props.size()]);
	}
}
