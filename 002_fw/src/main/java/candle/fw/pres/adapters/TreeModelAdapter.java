/*
 * Presents a PBasedTree to a JTree by passing each TreeModel query straight to the tree's root and
 * child lookups, holding no node state of its own.
 */
package candle.fw.pres.adapters;

import candle.fw.model.PBasedTree;

import java.util.Vector;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A PBasedTree as a Swing tree model.
 */
public class TreeModelAdapter implements TreeModel
{
	private final PBasedTree tree;
	private final Vector listeners = new Vector();

	public TreeModelAdapter(PBasedTree tree)
	{
		this.tree = tree;
	}

	public Object getRoot()
	{
		return tree.getRootNode();
	}

	public Object getChild(Object parent, int index)
	{
		return tree.childNodeAt(parent, index);
	}

	public int getChildCount(Object parent)
	{
		return tree.childNodeCount(parent);
	}

	public boolean isLeaf(Object node)
	{
		return tree.childNodeCount(node) == 0;
	}

	/**
	 * Scans the children in order and matches by equals, not identity; a child not among the
	 * parent's children gives -1.
	 */
	public int getIndexOfChild(Object parent, Object child)
	{
		for (int i = 0; i < tree.childNodeCount(parent); i++)
			if (tree.childNodeAt(parent, i).equals(child))
				return i;
		return -1;
	}

	/**
	 * Edits from the view are dropped, so the tree is not changed.
	 */
	public void valueForPathChanged(TreePath path, Object value)
	{
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.addElement(l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.removeElement(l);
	}
}
