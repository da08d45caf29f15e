package candle.fw.model;

/**
 * A graph with a root: its first node.
 */
public class PBasedTree extends PBasedGraph
{
	/**
	 * A tree of one node: the root, labelled label, of that type.
	 */
	public static PBasedTree createDummyTree(String label, String type)
	{
		PBasedTree tree = new PBasedTree();
		tree.putProperty("-1021", type);
		tree.addNode(new PBasedModel(label, type, label));
		return tree;
	}

	public Object getRootNode()
	{
		return elements.isEmpty() ? null : elements.firstElement();
	}

	public boolean isRootNode(Object node)
	{
		return node != null && node.equals(getRootNode());
	}

	/**
	 * The nodes from the root to the node, along its first parents.
	 */
	public Object[] getPathForNode(Object node)
	{
		java.util.Vector path = new java.util.Vector();
		for (node = getNode(node); node != null; node = parentNodeCount(node) > 0 ? parentNodes(node).nextElement() : null)
			path.insertElementAt(node, 0);
		return path.toArray();
	}

	/**
	 * Adds the edge, the child last.
	 */
	public void addEdge(Object parent, Object child, Object edge)
	{
		addEdge(parent, child, edge, null, null, null);
	}
}
