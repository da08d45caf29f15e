package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps a graph that holds only part of the server's topology. TOPOLOGY requests (for the
 * navigator given by object type and id) fetch a node's sub-tree (constraint NODE) to a depth
 * (-1049), with the helper's constraints; the result is merged into the graph, each new node
 * sorted among its siblings (after them, where they have no sort key) and told to the requestor,
 * which also hears before and after each request. A node whose children (-1048 counts them) are
 * not in the graph gets a "DUMMY" child, so that it can be expanded; one whose child list the
 * server cut short gets a "MORE" child last.
 * A graph given to the helper gets these children at once.
 */
public class PartialTopologyHelper
{
	private PBasedGraph graph;
	private String objectType;
	private String objectId;
	private PartialTopologyRequestor requestor;
	private PropertySet constraints = new PropertySet();

	public PartialTopologyHelper()
	{
	}

	public PartialTopologyHelper(PBasedGraph graph, String objectType, String objectId, Object parent)
	{
		setGraph(graph);
		setRequestParameters(objectType, objectId);
	}

	public void setGraph(PBasedGraph graph)
	{
		this.graph = graph;
		if (graph instanceof PBasedTree)
			runNodesForDummies((PBasedTree) graph);
	}

	public PBasedGraph getGraph()
	{
		return graph;
	}

	public void setRequestParameters(String objectType, String objectId)
	{
		this.objectType = objectType;
		this.objectId = objectId;
	}

	public void setTopologyRequestor(PartialTopologyRequestor requestor)
	{
		this.requestor = requestor;
	}

	public void cleanup()
	{
		requestor = null;
		constraints = new PropertySet();
	}

	public void putRequestConstraint(String name, Object value)
	{
		constraints.putProperty(name, value);
	}

	public void removeRequestConstraint(String name)
	{
		constraints.removeProperty(name);
	}

	public PBased getNodeReference(PBased node)
	{
		return requestor != null ? requestor.getNodeReference(node) : (PBased) graph.getNode(node);
	}

	public PBased getNodeReference(String id)
	{
		PropertySet template = new PropertySet(1);
		template.putProperty("-1020", id);
		return requestor != null ? requestor.getNodeReference(id) : graph.findFirstNode(template);
	}

	public PBasedTree getNode(String id, boolean notify)
	{
		return getNode(id, notify, null, false);
	}

	/**
	 * The sub-tree of the node to the depth (the server's default when null); with notify the
	 * requestor hears of the request, with merge the result goes into the graph.
	 */
	public PBasedTree getNode(String id, boolean notify, Integer depth, boolean merge)
	{
		return fetch(id, notify, depth, merge ? 1 : 0);
	}

	/**
	 * Fetches the node's children into the graph and has the requestor show them: the server's
	 * first ones or, once its "MORE" node was chosen (TreeAdapter gives that node -1050, the index
	 * of the first child wanted), the ones after those the graph holds.
	 */
	public void expandNode(PBased node)
	{
		int held = graph.childNodeCount(node);
		PBased last = held > 0 ? (PBased) graph.childNodeAt(node, held - 1) : null;
		Object next = last == null ? null : last.getProperty("-1050");
		if (next != null)
		{
			((MutablePBased) last).removeProperty("-1050");
			constraints.putProperty("-1050", next);
		}
		expandNode(node, null, true, false);
		if (next != null)
			constraints.removeProperty("-1050");
	}

	/**
	 * Fetches the node's sub-tree to the depth (a number; else the server's default) into the graph;
	 * with refresh the requestor hears of it and shows it.
	 */
	public void expandNode(PBased node, Object depth, boolean refresh)
	{
		expandNode(node, depth instanceof Integer ? (Integer) depth : null, refresh, false);
	}

	/**
	 * As expandNode(node, depth, refresh); with replace, children the server no longer has are removed.
	 */
	public void expandNode(PBased node, Integer depth, boolean refresh, boolean replace)
	{
		fetch((String) node.getProperty("-1020"), refresh, depth, replace ? 2 : 1);
	}

	/**
	 * Expands each node of the branch in turn.
	 */
	public void expandBranch(PBased[] nodes, boolean refresh)
	{
		for (int i = 0; i < nodes.length; i++)
			expandNode(nodes[i], null, refresh);
	}

	/**
	 * Expands the nodes of these ids that the graph holds, in turn.
	 */
	public void expandBranch(String[] ids, boolean refresh)
	{
		for (int i = 0; i < ids.length; i++)
		{
			PBased node = getNodeReference(ids[i]);
			if (node != null)
				expandNode(node, null, refresh);
		}
	}

	/**
	 * Expands the root and then each id's node; recursive fetches their whole sub-trees.
	 */
	public void expandBranchesFromRoot(String[] ids, boolean recursive, boolean refresh)
	{
		expandNode((PBased) ((PBasedTree) graph).getRootNode(), null, refresh);
		for (int i = 0; i < ids.length; i++)
		{
			PBased node = getNodeReference(ids[i]);
			if (node != null)
				expandNode(node, recursive ? new Integer(Integer.MAX_VALUE) : null, refresh);
		}
	}

	/**
	 * merge: 0 none, 1 add to the graph, 2 add and remove the children the result no longer has.
	 */
	private PBasedTree fetch(String id, boolean notify, Integer depth, int merge)
	{
		PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 0, objectType, objectId);
		PBasedTree result;

		for (Enumeration e = constraints.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			request.putConstraint(name, constraints.getProperty(name));
		}
		request.putConstraint("NODE", id);
		if (depth != null)
			request.putConstraint("-1049", depth);
		notify &= requestor != null;
		try
		{
			if (notify)
				requestor.preTopologyRequest(request);
			request.execute();
			result = (PBasedTree) request.getResult();
			if (notify)
				requestor.topologyRequestComplete(result);
		}
		catch (Exception e)
		{
			if (notify)
				requestor.topologyRequestFailed(e, true);
			return null;
		}
		if (merge > 0 && result != null)
		{
			merge(result, merge == 2);
			if (notify)
				requestor.topologyUpdateComplete(result);
		}
		return result;
	}

	private void merge(PBasedTree result, boolean replace)
	{
		PBasedTree tree = (PBasedTree) graph;
		Vector nodes = new Vector();

		removeDummyNodes(tree);
		removeMoreNodes(tree);
		for (Enumeration e = result.elements(); e.hasMoreElements();)
		{
			PBased node = (PBased) e.nextElement();
			MutablePBased held = (MutablePBased) graph.getNode(node);
			if (held == null)
			{
				createInternalSortKey((MutablePBased) node);
				graph.addNode(node);
				if (requestor != null)
					requestor.addNodeReference(node);
			}
			else if (node.getProperty("-1048") != null)
				held.putProperty("-1048", node.getProperty("-1048"));
			nodes.addElement(node);
		}
		for (int i = 0; i < nodes.size(); i++)
		{
			Object node = nodes.elementAt(i);
			Object held = graph.getNode(node);
			if (replace && ((Number) ((PBased) node).getProperty("-1048", new Integer(0))).intValue() == result.childNodeCount(node))
			{
				Vector children = new Vector();
				for (Enumeration e = graph.childNodes(held); e.hasMoreElements();)
					children.addElement(e.nextElement());
				for (int j = 0; j < children.size(); j++)
				{
					Object child = children.elementAt(j);
					if (result.getNode(child) != null)
						continue;
					graph.removeAllEdges(held, child);
					if (graph.parentNodeCount(child) == 0)
					{
						if (requestor != null)
							requestor.removeNodeReference((PBased) child);
						graph.removeNode(child, true);
					}
				}
			}
			// sorted among the children held, unless these have no sort key (a tree given to the
			// helper, in the server's order): then after them, in the server's order
			boolean sorted = graph.childNodeCount(held) == 0 || ((PBased) graph.childNodeAt(held, 0)).getProperty("-1600") != null;
			for (Enumeration e = result.childNodes(node); e.hasMoreElements();)
			{
				PBased child = (PBased) graph.getNode(e.nextElement());
				graph.addEdge(held, child, null, sorted ? new LessCollator() : null, null, child.getProperty("-1600"));
			}
		}
		runNodesForDummies(tree);
	}

	private static void removeNodes(PBasedTree tree, String type)
	{
		Vector nodes = new Vector();
		for (Enumeration e = tree.elements(); e.hasMoreElements();)
		{
			PBased node = (PBased) e.nextElement();
			if (type.equals(node.getProperty("-1021")))
				nodes.addElement(node);
		}
		for (int i = 0; i < nodes.size(); i++)
			tree.removeNode(nodes.elementAt(i));
	}

	public static void removeDummyNodes(PBasedTree tree)
	{
		removeNodes(tree, "DUMMY");
	}

	public static void removeMoreNodes(PBasedTree tree)
	{
		removeNodes(tree, "MORE");
	}

	/**
	 * Gives a "DUMMY" child to each node that has children (-1048) but none in the tree, and a
	 * "MORE" child to each that has fewer in the tree than it counts.
	 */
	public static void runNodesForDummies(PBasedTree tree)
	{
		Vector nodes = new Vector();
		for (Enumeration e = tree.elements(); e.hasMoreElements();)
			nodes.addElement(e.nextElement());
		for (int i = 0; i < nodes.size(); i++)
		{
			PBased node = (PBased) nodes.elementAt(i);
			int count = ((Number) node.getProperty("-1048", new Integer(0))).intValue();
			int held = tree.childNodeCount(node);
			if (count > held)
				tree.addEdge(node, new PBasedModel((String) node.getProperty("-1020"), held == 0 ? "DUMMY" : "MORE",
					held == 0 ? "" : "..."), null, null, null, null);
		}
	}

	/**
	 * Sorts the node among its siblings by its label (-4058, named by -1600), unless it has its own key.
	 */
	public static void createInternalSortKey(MutablePBased node)
	{
		if (node.getProperty("-1600") == null)
		{
			node.putProperty("-4058", String.valueOf(node.getProperty("-1022", node.getProperty("-1020"))));
			node.putProperty("-1600", "-4058");
		}
	}
}
