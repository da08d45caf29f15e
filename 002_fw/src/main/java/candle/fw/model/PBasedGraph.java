package candle.fw.model;

import com.objectspace.jgl.BinaryPredicate;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A directed graph of model objects: its elements are the nodes (each held once, found by any
 * equal object), each with its parents and its ordered children. As elements come in from the
 * server, a node is added as a node and a pair {parent, child} as an edge.
 */
public class PBasedGraph extends PBasedContainer
{
	private final Hashtable links = new Hashtable();

	private static class Links implements Serializable
	{
		Object node;
		final Vector parents = new Vector();
		final Vector children = new Vector();
	}

	private Links links(Object node)
	{
		return node == null ? null : (Links) links.get(node);
	}

	/**
	 * The graph's own instance of a node equal to node, or null.
	 */
	public Object getNode(Object node)
	{
		Links l = links(node);
		return l == null ? null : l.node;
	}

	public Object add(Object element)
	{
		if (element instanceof Object[])
			addEdge(((Object[]) element)[0], ((Object[]) element)[1], null, null, null, null);
		else
			addNode(element);
		return null;
	}

	public void addNode(Object node)
	{
		if (links(node) != null)
			return;
		Links l = new Links();
		l.node = node;
		links.put(node, l);
		elements.addElement(node);
	}

	public void clear()
	{
		super.clear();
		links.clear();
	}

	/**
	 * Adds the nodes if new and the edge if missing. With a sorter the child goes before the first
	 * child it sorts before, comparing the properties that sortKey names (the node when unset).
	 */
	public void addEdge(Object parent, Object child, Object edge, BinaryPredicate sorter, Object edgeSorter, Object sortKey)
	{
		addNode(parent);
		addNode(child);
		Links p = links(parent);
		Links c = links(child);
		if (p.children.contains(c.node))
			return;
		int i = sorter == null ? p.children.size() : 0;
		while (i < p.children.size() && !sorter.execute(key(c.node, sortKey), key(p.children.elementAt(i), sortKey)))
			i++;
		p.children.insertElementAt(c.node, i);
		c.parents.addElement(p.node);
	}

	private static Object key(Object node, Object sortKey)
	{
		Object key = sortKey == null ? null : ((PBased) node).getProperty((String) sortKey);
		return key == null ? node : key;
	}

	public Enumeration parentNodes(Object node)
	{
		Links l = links(node);
		return (l == null ? new Vector() : l.parents).elements();
	}

	public Enumeration childNodes(Object node)
	{
		Links l = links(node);
		return (l == null ? new Vector() : l.children).elements();
	}

	public int parentNodeCount(Object node)
	{
		Links l = links(node);
		return l == null ? 0 : l.parents.size();
	}

	public int childNodeCount(Object node)
	{
		Links l = links(node);
		return l == null ? 0 : l.children.size();
	}

	public Object childNodeAt(Object node, int index)
	{
		return links(node).children.elementAt(index);
	}

	public void removeAllEdges(Object parent, Object child)
	{
		Links p = links(parent);
		Links c = links(child);
		if (p != null && c != null)
		{
			p.children.removeElement(c.node);
			c.parents.removeElement(p.node);
		}
	}

	public void removeNode(Object node)
	{
		removeNode(node, false);
	}

	/**
	 * Removes the node and its edges; with descendants also the children left without a parent.
	 */
	public void removeNode(Object node, boolean descendants)
	{
		Links l = links(node);
		if (l == null)
			return;
		while (l.parents.size() > 0)
			removeAllEdges(l.parents.firstElement(), l.node);
		while (l.children.size() > 0)
		{
			Object child = l.children.firstElement();
			removeAllEdges(l.node, child);
			if (descendants && parentNodeCount(child) == 0)
				removeNode(child, true);
		}
		links.remove(node);
		elements.removeElement(l.node);
	}

	/**
	 * Puts nu in the place of the node equal to old, with its edges.
	 */
	public void replaceNode(Object old, Object nu)
	{
		Links l = links(old);
		if (l == null)
			return;
		replace(elements, l.node, nu);
		for (int i = 0; i < l.parents.size(); i++)
			replace(links(l.parents.elementAt(i)).children, l.node, nu);
		for (int i = 0; i < l.children.size(); i++)
			replace(links(l.children.elementAt(i)).parents, l.node, nu);
		links.remove(old);
		l.node = nu;
		links.put(nu, l);
	}

	private static void replace(Vector v, Object old, Object nu)
	{
		int i = v.indexOf(old);
		if (i >= 0)
			v.setElementAt(nu, i);
	}

	/**
	 * The first node that has every property of the template, with equal values.
	 */
	public PBased findFirstNode(PBased template)
	{
		for (int i = 0; i < elements.size(); i++)
		{
			PBased node = (PBased) elements.elementAt(i);
			boolean match = true;
			for (Enumeration e = ((PropertySet) template).propertyNames(); match && e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				match = template.getProperty(name).equals(node.getProperty(name));
			}
			if (match)
				return node;
		}
		return null;
	}

	/**
	 * Walks the nodes below a node, depth first.
	 */
	public static class Iterator
	{
		private final PBasedGraph graph;
		private final Stack pending = new Stack();

		public Iterator(PBasedGraph graph, Object start)
		{
			this.graph = graph;
			push(start);
		}

		private void push(Object node)
		{
			Links l = graph.links(node);
			for (int i = l == null ? -1 : l.children.size() - 1; i >= 0; i--)
				pending.push(l.children.elementAt(i));
		}

		public boolean hasMoreElements()
		{
			return !pending.isEmpty();
		}

		public Object get()
		{
			return pending.peek();
		}

		public void advance()
		{
			push(pending.pop());
		}
	}
}
