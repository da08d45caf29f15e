package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Array;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The context a view's adapters are shown in: the base of the view contexts (the navigator's
 * graph context). It holds the adapters' shared model request.
 * Its properties describe it: -2000 the root descriptor, the object the model is about (request
 * type -2001, object type -2002, id -2003, constraints -2006). initialize makes the model request
 * from them; restoreModel runs it and its result becomes the model, given to every adapter (the
 * first adapter is the main one).
 */
public class Context implements Serializable
{
	private final Vector adapters = new Vector();
	private PropertySet properties = new PropertySet();
	private transient PBasedModel model;
	protected transient PBasedRequest modelRequest;
	private ContextGroup group;

	public Context()
	{
	}

	public Context(ContextGroup group)
	{
		this.group = group;
	}

	public Context(ContextGroup group, Adapter adapter)
	{
		this(group);
		adapters.addElement(adapter);
		if (adapter instanceof PresentationAdapter)
			((PresentationAdapter) adapter).setContext(this);
	}

	public Enumeration getAdapters()
	{
		return adapters.elements();
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}

	public PropertySet getProperties()
	{
		return properties;
	}

	/**
	 * Takes the properties (a PropertySet) and makes the model request from them.
	 */
	public void initialize(MutablePBased props) throws InvalidObjException
	{
		properties = (PropertySet) props;
		modelRequest = createModelRequest();
	}

	/**
	 * The request for the model the root descriptor (-2000) names.
	 */
	protected PBasedRequest createModelRequest() throws InvalidObjException
	{
		PBased root = (PBased) getProperty("-2000");
		if (root == null)
			throw new InvalidObjException(this);
		PBasedRequest request = RequestFactory.makeRequest((String) root.getProperty("-2001"),
			((Number) root.getProperty("-2030", new Integer(0))).intValue(), (String) root.getProperty("-2002"), root.getProperty("-2003"));
		PropertySet constraints = (PropertySet) root.getProperty("-2006");
		for (Enumeration e = constraints == null ? null : constraints.propertyNames(); e != null && e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			request.putConstraint(name, constraints.getProperty(name));
		}
		return request;
	}

	public PBasedRequest getModelRequest()
	{
		return modelRequest;
	}

	/**
	 * Runs the request anew (the next page while its cursor is valid); its result, or null when it
	 * fails, becomes the model.
	 */
	public void restoreModel(PBasedRequest request, int depth)
	{
		modelRequest = request;
		try
		{
			if (!request.isCursorValid())
				request.setResult(null);
			request.execute();
			setModel((PBasedModel) request.getResult());
		}
		catch (Exception e)
		{
			setModel(null);
		}
	}

	/**
	 * Called once restoreModel is done.
	 */
	public void modelRestoreComplete()
	{
	}

	/**
	 * An adapter waits for the model: it is restored from the model request.
	 */
	public void voteContextRealized(Adapter adapter)
	{
		restoreModel(modelRequest, 0);
		modelRestoreComplete();
	}

	public PBasedModel getModel()
	{
		return model;
	}

	public void setModel(PBasedModel model)
	{
		this.model = model;
		for (int i = 0; i < adapters.size(); i++)
			if (adapters.elementAt(i) instanceof PresentationAdapter)
				((PresentationAdapter) adapters.elementAt(i)).setModel(model);
	}

	public void repaintAdapters()
	{
		for (int i = 0; i < adapters.size(); i++)
			if (adapters.elementAt(i) instanceof PresentationAdapter)
				((PresentationAdapter) adapters.elementAt(i)).repaintComponent();
	}

	public void selectModel(PBased model)
	{
		for (int i = 0; i < adapters.size(); i++)
			if (adapters.elementAt(i) instanceof PresentationAdapter)
				((PresentationAdapter) adapters.elementAt(i)).selectObject(model, true);
	}

	/**
	 * Keeps which adapters are shown, before the context is copied; every adapter of a context is.
	 */
	public void saveActiveAdapterList()
	{
	}

	/**
	 * The server went or came back.
	 */
	protected void handleServerAvailability(boolean available)
	{
	}

	/**
	 * The context's actions for a tool bar; none here.
	 */
	public Array getActions()
	{
		return null;
	}

	/**
	 * The application the context runs in (the client's one application here).
	 */
	public Object getAppContext()
	{
		return null;
	}

	public void cleanup()
	{
		adapters.removeAllElements();
		model = null;
		modelRequest = null;
	}
}
