package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CollapseExpandEventNotifier;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.swing.AugmentedImageIcon;
import candle.fw.util.CNPAppContext;
import candle.kjr.swing.AugmentedObject;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a PBasedTree in a JTree: the navigator's tree. Its listeners hear of each collapse and
 * expansion, and of a "MORE" node chosen. A node's icon carries the glyphs of its -1042
 * (AugmentedObject). Paths are kept as arrays of nodes and mapped onto a new model by equality.
 * Its state sets drag and drop: -1650 drag enabled, -1651 the actions a drag offers, -1652 drop
 * enabled, -1653 the actions a drop takes (java.awt.dnd.DnDConstants), -1654 the class of the
 * helper (a TransferHandler made with this adapter) that moves the data.
 */
public class TreeAdapter extends PresentationAdapter implements CollapseExpandEventNotifier
{
	private final JTree tree = new JTree((TreeModel) null);
	private final Vector listeners = new Vector();
	private boolean popupEnabled = true;
	private TransferHandler dndHelper;

	/**
	 * An adapter with a state of its own.
	 */
	public TreeAdapter(CNPAppContext context)
	{
		this();
		try
		{
			initialize(new PropertySet());
		}
		catch (InvalidObjException e)
		{
		}
	}

	public TreeAdapter()
	{
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean focus)
			{
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				Object glyphs = value instanceof PBased ? ((PBased) value).getProperty("-1042") : null;
				if (glyphs instanceof AugmentedObject && getIcon() != null)
					setIcon(augment(getIcon(), (AugmentedObject) glyphs, this));
				return this;
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				fire(0, e.getPath());
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
				fire(1, e.getPath());
			}
		});
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e)
			{
				fire(2, e.getPath());
			}

			public void treeCollapsed(TreeExpansionEvent e)
			{
				fire(3, e.getPath());
			}
		});
		tree.setSelectionModel(new DefaultTreeSelectionModel()
		{
			// each time a "more" node is chosen, also when it is chosen again (no change of selection),
			// while listened to (not while a refresh selects it again); the node keeps the index of the
			// first child wanted (-1050), which the topology helper asks for
			public void setSelectionPaths(TreePath[] paths)
			{
				super.setSelectionPaths(paths);
				TreePath path = getLeadSelectionPath();
				if (path != null && !listeners.isEmpty() && "MORE".equals(((PBased) path.getLastPathComponent()).getProperty("-1021")))
				{
					((PBasedModel) path.getLastPathComponent()).putProperty("-1050", new Integer(
						tree.getModel().getIndexOfChild(path.getParentPath().getLastPathComponent(), path.getLastPathComponent())));
					fire(4, path);
				}
			}
		});
	}

	/**
	 * The icon with each glyph drawn over it in turn, within the icon's bounds.
	 */
	private static Icon augment(Icon icon, AugmentedObject glyphs, Component c)
	{
		for (int i = 0; i < glyphs.entries(); i++)
		{
			AugmentedImageIcon augmented = new AugmentedImageIcon(image(icon, c));
			augmented.setGlyph(glyphs.glyphAt(i));
			icon = augmented;
		}
		return new ImageIcon(image(icon, c));
	}

	private static BufferedImage image(Icon icon, Component c)
	{
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		icon.paintIcon(c, g, 0, 0);
		g.dispose();
		return image;
	}

	private void fire(int kind, TreePath path)
	{
		CollapseExpandEvent e = new CollapseExpandEvent(this, path);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
		{
			CollapseExpandEventListener l = (CollapseExpandEventListener) all[i];
			if (kind == 0)
				l.willExpand(e);
			else if (kind == 1)
				l.willCollapse(e);
			else if (kind == 2)
				l.hasExpanded(e);
			else if (kind == 3)
				l.hasCollapsed(e);
			else
				l.moreSelected(e);
		}
	}

	/**
	 * Sets the tree's drag and drop from the state; the helper is made once.
	 */
	public void updateComponentFromState()
	{
		PBased state = getState();
		if (state == null)
			return;
		String helper = (String) state.getProperty("-1654");
		try
		{
			if (helper != null && dndHelper == null)
				tree.setTransferHandler(dndHelper = (TransferHandler) Class.forName(helper).getConstructor(TreeAdapter.class).newInstance(this));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("cannot make " + helper, e);
		}
		tree.setDragEnabled(Boolean.TRUE.equals(state.getProperty("-1650")));
		tree.setDropMode(DropMode.ON);
	}

	public Object getDnDHelperObject()
	{
		return dndHelper;
	}

	public void setPopupEnabled(boolean enabled)
	{
		popupEnabled = enabled;
	}

	public void popupRequested(AdapterInputEvent e)
	{
		if (popupEnabled)
			super.popupRequested(e);
		else
			setPopupRequestIsActive(false);
	}

	protected TreePath getPathUnderMouse(int x, int y)
	{
		return tree.getPathForLocation(x, y);
	}

	public void addCollapseExpandEventListener(CollapseExpandEventListener l)
	{
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeCollapseExpandEventListener(CollapseExpandEventListener l)
	{
		listeners.removeElement(l);
	}

	public Object getComponent()
	{
		return tree;
	}

	public boolean isNavigator()
	{
		return true;
	}

	public void updateComponentFromModel(PBasedModel model)
	{
		tree.setModel(model instanceof PBasedTree ? new TreeModelAdapter((PBasedTree) model) : null);
	}

	public Array getExpandedObjects()
	{
		Array paths = new Array();
		Object root = tree.getModel() == null ? null : tree.getModel().getRoot();
		Enumeration e = root == null ? null : tree.getExpandedDescendants(new TreePath(root));
		while (e != null && e.hasMoreElements())
			paths.add(((TreePath) e.nextElement()).getPath());
		return paths;
	}

	public void expandObjects(Array paths)
	{
		Array mapped = mapPathsToModel(paths);
		for (int i = 0; i < mapped.size(); i++)
			tree.expandPath(new TreePath((Object[]) mapped.at(i)));
	}

	/**
	 * The paths whose every node the model holds, made of the model's nodes.
	 */
	public Array mapPathsToModel(Array paths)
	{
		Array mapped = new Array();
		for (int i = 0; i < paths.size(); i++)
		{
			Object[] path = mapPathToModel((Object[]) paths.at(i));
			if (path != null)
				mapped.add(path);
		}
		return mapped;
	}

	public Object[] mapPathToModel(Object[] path)
	{
		PBasedGraph graph = (PBasedGraph) getModel();
		Object[] mapped = new Object[path.length];
		for (int i = 0; i < path.length; i++)
			if (graph == null || (mapped[i] = graph.getNode(path[i])) == null)
				return null;
		return mapped;
	}

	/**
	 * Selects the node, found along its first parents up to the root.
	 */
	public void selectObject(PBased object, boolean scroll)
	{
		PBasedGraph graph = (PBasedGraph) getModel();
		Object node = graph == null ? null : graph.getNode(object);
		if (node == null)
			return;
		Vector path = new Vector();
		for (; node != null; node = graph.parentNodeCount(node) > 0 ? graph.parentNodes(node).nextElement() : null)
			path.insertElementAt(node, 0);
		TreePath treePath = new TreePath(path.toArray());
		tree.setSelectionPath(treePath);
		if (scroll)
			tree.scrollPathToVisible(treePath);
	}

	public Object getSelectedObject()
	{
		TreePath path = tree.getSelectionPath();
		return path == null ? null : path.getLastPathComponent();
	}

	public void collapseAll()
	{
		for (int i = tree.getRowCount() - 1; i > 0; i--)
			tree.collapseRow(i);
	}
}
