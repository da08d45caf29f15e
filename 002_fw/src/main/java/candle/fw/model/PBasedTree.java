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
}
