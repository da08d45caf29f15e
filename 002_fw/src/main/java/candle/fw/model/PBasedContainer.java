package candle.fw.model;

import com.objectspace.jgl.Container;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A model that holds other objects, its elements, besides its properties.
 */
public class PBasedContainer extends PBasedModel implements Container
{
	final Vector elements = new Vector();

	public int size()
	{
		return elements.size();
	}

	public Enumeration elements()
	{
		return elements.elements();
	}

	public void clear()
	{
		elements.removeAllElements();
	}

	/**
	 * Adds an element at the end; null tells that it was added.
	 */
	public Object add(Object element)
	{
		elements.addElement(element);
		return null;
	}
}
