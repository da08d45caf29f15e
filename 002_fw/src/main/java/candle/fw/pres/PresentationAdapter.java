package candle.fw.pres;

import candle.fw.model.EventSelectListener;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The base of the adapters that present a model in a Swing component (table, chart, tree).
 * An adapter has:
 * <ul>
 * <li>its state: the view's settings (a MutablePBased given to initialize, kept and saved with
 * the workspace; the subclasses read and write their settings in it);</li>
 * <li>its model: the data shown, given to setModel, which has the subclass update its
 * component (updateComponentFromModel);</li>
 * <li>its own properties, apart from the state (its name -1022, the cursored object's type
 * -4302, data handed to it for one update);</li>
 * <li>its context and workspace (set by whoever shows it), the cursored object, and the popup
 * menu: a popup trigger on its component builds a menu (buildPopup, which subclasses extend)
 * and shows it; a chosen action comes back to actionPerformed.</li>
 * </ul>
 * A view's link anchors are kept in its state under their type (TBLROW: its table rows); a
 * workspace holds its links under their ids, a link being available unless its -1034 is false.
 */
public class PresentationAdapter implements MutablePBased, ActionAdapterListener, Adapter
{
	/**
	 * Raises the popup menu on a popup trigger over the component.
	 */
	protected MouseListener mouseListener;

	private final PropertySet properties = new PropertySet();
	private MutablePBased state;
	private PBasedModel model;
	private Context context;
	private Workspace workspace;
	private Object cursoredObject;
	private boolean popupRequestIsActive;
	private final Vector eventSelectListeners = new Vector();

	public PresentationAdapter()
	{
		mouseListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				popup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
					rightMouseReleased(new AdapterInputEvent(PresentationAdapter.this, e));
				popup(e);
			}

			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					leftMouseDoubleClick(new AdapterInputEvent(PresentationAdapter.this, e));
			}

			private void popup(MouseEvent e)
			{
				if (e.isPopupTrigger() && !popupRequestIsActive())
				{
					setPopupRequestIsActive(true);
					popupRequested(new AdapterInputEvent(PresentationAdapter.this, e));
				}
			}
		};
	}

	/**
	 * Takes the state; returns the adapter.
	 */
	public Object initialize(MutablePBased state) throws InvalidObjException
	{
		this.state = state;
		return this;
	}

	public MutablePBased getState()
	{
		return state;
	}

	public PBasedModel getModel()
	{
		return model;
	}

	/**
	 * Takes the model and shows it.
	 */
	public void setModel(PBasedModel model)
	{
		this.model = model;
		updateComponentFromModel(model);
	}

	/**
	 * Shows the model again.
	 */
	public void updateComponentFromModel()
	{
		updateComponentFromModel(model);
	}

	public void updateComponentFromModel(PBasedModel model)
	{
	}

	public void updateComponentFromState()
	{
	}

	/**
	 * The component that shows the model.
	 */
	public Object getComponent()
	{
		return null;
	}

	/**
	 * The component to lay out (the shown component, or a pane around it).
	 */
	public Object getLayoutComponent()
	{
		return getComponent();
	}

	/**
	 * The adapter's tool bar, or null when it has none.
	 */
	public ToolBarAdapter buildToolBar()
	{
		return null;
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public Object getProperty(String name, Object dflt)
	{
		return properties.getProperty(name, dflt);
	}

	/**
	 * The adapter's own property or, when inherited and it has none, its state's.
	 */
	public Object getProperty(String name, boolean inherited)
	{
		Object value = properties.getProperty(name);
		return value == null && inherited && state != null ? state.getProperty(name) : value;
	}

	public boolean containsProperty(String name)
	{
		return properties.containsProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}

	public void removeProperty(String name)
	{
		properties.removeProperty(name);
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public Workspace getWorkspace()
	{
		return workspace;
	}

	public void setWorkspace(Workspace workspace)
	{
		this.workspace = workspace;
	}

	/**
	 * The context the adapter's actions run in.
	 */
	public Object getActionContext()
	{
		return context;
	}

	/**
	 * Starts a new selection in the workspace's contexts: the contexts of the previous selection
	 * are dropped, and those of this adapter's selection are added after this call.
	 */
	public void pushCurrentContext()
	{
		if (workspace == null)
			return;
		PropertyContextPool pool = workspace.getModelContext();
		synchronized (pool)
		{
			pool.popContexts("kfw.CurrentSelection");
			pool.pushBookmark("kfw.CurrentSelection");
		}
	}

	public void setCursoredObject(Object o)
	{
		cursoredObject = o;
	}

	public boolean isCursoredObject(Object o)
	{
		return o != null && o.equals(cursoredObject);
	}

	/**
	 * The object shown at that point of the component: in a table, its row there; else null.
	 */
	public Object getObjectUnderMouse(int x, int y)
	{
		Object c = getComponent();
		if (!(c instanceof JTable))
			return null;
		int row = ((JTable) c).rowAtPoint(new Point(x, y));
		return row < 0 ? null : getTableRow(row);
	}

	/**
	 * The object of a table row, for the adapters that show tables.
	 */
	protected Object getTableRow(int index)
	{
		return null;
	}

	/**
	 * The state's link anchor of that type, or null.
	 */
	public PBased getLinkAnchor(String type)
	{
		return state == null ? null : (PBased) state.getProperty(type);
	}

	/**
	 * The workspace's link of that id, or null.
	 */
	public Link getLink(Object id)
	{
		if (workspace == null || id == null)
			return null;
		Object link = workspace.getProperty(id.toString());
		return link instanceof Link ? (Link) link : null;
	}

	public boolean isLinkAvailable(Link link, boolean inContext)
	{
		return link != null && !Boolean.FALSE.equals(link.getProperty("-1034"));
	}

	public boolean isAnyLinkAvailable(boolean inContext)
	{
		if (workspace == null)
			return false;
		for (Enumeration e = workspace.propertyNames(); e.hasMoreElements();)
		{
			Object o = workspace.getProperty((String) e.nextElement());
			if (o instanceof Link && isLinkAvailable((Link) o, inContext))
				return true;
		}
		return false;
	}

	/**
	 * Would add an entry per available link of the view. Following a link opens its target
	 * view through the navigator, which no adapter here can reach, so none is added.
	 */
	public void buildLinksMenu(MenuDefinition menu, ActionDispatcher dispatcher)
	{
	}

	/**
	 * Would follow the anchor's link from the current selection; see buildLinksMenu.
	 */
	public void linkFromLinkAnchor(MouseEvent e, PresentationAdapter source, String anchorType, Workspace workspace,
		PropertyContextPool contexts)
	{
	}

	public boolean popupRequestIsActive()
	{
		return popupRequestIsActive;
	}

	public void setPopupRequestIsActive(boolean active)
	{
		popupRequestIsActive = active;
	}

	/**
	 * Builds the popup menu for the input and shows it where it happened. The request stays
	 * active until the input's other listeners have run, so that one gesture raises one menu.
	 */
	public void popupRequested(AdapterInputEvent e)
	{
		try
		{
			MenuDefinition menu = new MenuDefinition();
			ActionDispatcher dispatcher = new ActionDispatcher(this);
			buildPopup(menu, dispatcher, e);
			if (menu.isEmpty() || !(e.getEvent() instanceof MouseEvent))
				return;
			JPopupMenu popup = new JPopupMenu();
			for (Enumeration en = menu.entries.elements(); en.hasMoreElements();)
			{
				int id = ((Integer) en.nextElement()).intValue();
				ActionAdapter action = dispatcher.getAction(id);
				if (id == MenuDefinition.SEPARATOR)
					popup.addSeparator();
				else if (action != null)
					popup.add(action.makeMenuItem());
			}
			MouseEvent me = (MouseEvent) e.getEvent();
			popup.show(me.getComponent(), me.getX(), me.getY());
		}
		finally
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setPopupRequestIsActive(false);
				}
			});
		}
	}

	/**
	 * Adds the actions of the cursored object's type.
	 */
	protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent e)
	{
		if (cursoredObject instanceof PBased)
			ObjectTypeMgr.addObjectActions(getActionContext(), menu, dispatcher, (PBased) cursoredObject, !menu.isEmpty());
	}

	/**
	 * Adds the actions of the selected objects' type.
	 */
	protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher, AdapterInputEvent e, Typed[] selected)
	{
		if (selected != null && selected.length > 0 && selected[0] instanceof PBased)
			ObjectTypeMgr.addObjectActions(getActionContext(), menu, dispatcher, (PBased) selected[0], !menu.isEmpty());
	}

	/**
	 * Actions no subclass handles; none by default.
	 */
	public void actionPerformed(ActionAdapterEvent e)
	{
	}

	public void registerComponentListeners()
	{
		Object c = getComponent();
		if (c instanceof Component)
			((Component) c).addMouseListener(mouseListener);
	}

	public void deregisterComponentListeners()
	{
		Object c = getComponent();
		if (c instanceof Component)
			((Component) c).removeMouseListener(mouseListener);
	}

	/**
	 * Cleans up the actions of a menu.
	 */
	public void cleanupActionAdapters(Vector actions)
	{
		for (Enumeration e = actions.elements(); e.hasMoreElements();)
			((ActionAdapter) e.nextElement()).cleanup();
	}

	/**
	 * Releases the component's listeners and the model.
	 */
	public void cleanup()
	{
		deregisterComponentListeners();
		cursoredObject = null;
		model = null;
	}

	/**
	 * The listener is told of each change of the state (when the state is a PBasedModel).
	 */
	public void addPBasedListener(PBasedModel.Listener l)
	{
		if (state instanceof PBasedModel)
			((PBasedModel) state).addPBasedListener(l);
	}

	public void removePBasedListener(PBasedModel.Listener l)
	{
		if (state instanceof PBasedModel)
			((PBasedModel) state).removePBasedListener(l);
	}

	/**
	 * The text with each $name$ in it replaced by the adapter's (or its state's) property of
	 * that name; a name with no value is left as it is.
	 */
	public String resolveExpression(String text)
	{
		if (text == null)
			return null;
		StringBuffer b = new StringBuffer();
		int from = 0;
		int start;
		int end;
		while ((start = text.indexOf('$', from)) >= 0 && (end = text.indexOf('$', start + 1)) > 0)
		{
			Object value = getProperty(text.substring(start + 1, end), true);
			b.append(text, from, value == null ? end : start).append(value == null ? "" : value);
			from = value == null ? end : end + 1;
		}
		return b.append(text.substring(from)).toString();
	}

	/**
	 * Shows the model again, as it is now.
	 */
	public void refreshFromModel()
	{
		updateComponentFromModel(model);
	}

	/**
	 * A double click with the left button on the component; nothing by default.
	 */
	protected void leftMouseDoubleClick(AdapterInputEvent e)
	{
	}

	/**
	 * The right button released over the component; nothing by default.
	 */
	protected void rightMouseReleased(AdapterInputEvent e)
	{
	}

	public void addEventSelectListener(EventSelectListener l)
	{
		if (!eventSelectListeners.contains(l))
			eventSelectListeners.addElement(l);
	}

	public void removeEventSelectListener(EventSelectListener l)
	{
		eventSelectListeners.removeElement(l);
	}

	/**
	 * Whether the adapter is the navigator's tree.
	 */
	public boolean isNavigator()
	{
		return false;
	}

	/**
	 * The paths (Object[]) the component shows expanded; none but in a tree.
	 */
	public Array getExpandedObjects()
	{
		return null;
	}

	public void expandObjects(Array paths)
	{
	}

	public void collapseAll()
	{
	}

	/**
	 * Selects the object in the component; with scroll it is scrolled to.
	 */
	public void selectObject(PBased object, boolean scroll)
	{
	}

	public void selectObject(PBased object, boolean scroll, boolean notify)
	{
		selectObject(object, scroll);
	}

	public Object getSelectedObject()
	{
		return null;
	}

	public void repaintComponent()
	{
		Object c = getComponent();
		if (c instanceof Component)
			((Component) c).repaint();
	}
}
