import static org.junit.Assert.*;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.TopologyChangeEvent;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.SituationEventObserver;

import com.objectspace.jgl.predicates.LessCollator;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/** The rules the navigator graph rests on: graph edits, dummy and more nodes, held events. */
public class SGraphRulesTest
{
	private static PBasedModel node(String id, int children)
	{
		PBasedModel n = new PBasedModel(id, "N", id);
		n.putProperty("-1048", children);
		return n;
	}

	private static String kids(PBasedGraph g, Object n)
	{
		String s = "";
		for (Enumeration e = g.childNodes(n); e.hasMoreElements();)
			s += ((PBased) e.nextElement()).getProperty("-1020") + ":" + g.childNodeCount(n) + " ";
		return s.replaceAll(":\\d+", "").trim();
	}

	@Test
	public void graphSortsChildrenAndKeepsEdgesThroughReplaceAndRemove()
	{
		PBasedTree t = new PBasedTree();
		PBasedModel r = node("r", 3), b = node("b", 2), x = node("x", 0), y = node("y", 0);
		t.addNode(r);
		for (PBasedModel n : new PBasedModel[] { b, node("c", 0), node("a", 0) })
			t.addEdge(r, n, null, new LessCollator(), null, "-1022");
		assertEquals("a b c", kids(t, r));

		PBasedModel b2 = node("b", 2);
		t.replaceNode(b, b2);
		assertSame(b2, t.childNodeAt(r, 1));
		t.addEdge(b2, x, null, null, null, null);
		t.addEdge(b2, y, null, null, null, null);
		t.addEdge(t.getNode(node("c", 0)), x, null, null, null, null);
		PBasedGraph.Iterator it = new PBasedGraph.Iterator(t, r);
		String walk = "";
		for (; it.hasMoreElements(); it.advance())
			walk += ((PBased) it.get()).getProperty("-1020");
		assertEquals("abxycx", walk);

		t.removeNode(b2, true);
		assertEquals("a c", kids(t, r));
		assertNull("orphan removed", t.getNode(y));
		assertSame("shared child kept", x, t.findFirstNode(template("-1022", "x")));
		assertEquals(1, t.parentNodeCount(x));
	}

	private static PropertySet template(String name, Object value)
	{
		PropertySet p = new PropertySet();
		p.putProperty(name, value);
		return p;
	}

	@Test
	public void dummyUnderUnexpandedNodeAndMoreUnderCutList()
	{
		PBasedTree t = new PBasedTree();
		PBasedModel r = node("r", 3), a = node("a", 2), b = node("b", 0);
		t.addEdge(r, a, null, null, null, null);
		t.addEdge(r, b, null, null, null, null);
		PartialTopologyHelper.runNodesForDummies(t);
		assertEquals("a b r", kids(t, r));
		assertEquals("MORE", ((PBased) t.childNodeAt(r, 2)).getProperty("-1021"));
		assertEquals("DUMMY", ((PBased) t.childNodeAt(a, 0)).getProperty("-1021"));
		assertEquals("", kids(t, b));
		PartialTopologyHelper.removeMoreNodes(t);
		PartialTopologyHelper.removeDummyNodes(t);
		assertEquals(3, t.size());
	}

	@Test
	public void observerHoldsAndCountsEventsThenPassesThemOnInOrder()
	{
		final Vector seen = new Vector();
		SituationEventObserver obs = new SituationEventObserver(template("-2016", true));
		obs.setHandler(new EventHandler()
		{
			public void setContext(Object context)
			{
			}

			public void processEvent(AbstractEvent e)
			{
				seen.add(e instanceof MappedEvent ? ((MappedEvent) e).id + ((MappedEvent) e).extra.at(7)
					: "T" + ((TopologyChangeEvent) e).action + ((TopologyChangeEvent) e).nodeId);
			}

			public void eventQueueUpdated(int n)
			{
				seen.add("#" + n);
			}
		});
		obs.operationStatus(feed(situations("s1", "s2")));
		obs.operationStatus(feed(situations()));
		obs.operationStatus(feed(situations("s3")));
		assertEquals("[#2, #3]", seen.toString());
		obs.accumulateEvents(false);
		PBasedTable topology = new PBasedTable();
		topology.putProperty("-1021", "TOPOLOGY");
		topology.add(new Object[] { 1, "n9", "HOST", "p", "PLATFORM", "v" });
		obs.operationStatus(feed(topology));
		assertEquals("[#2, #3, s10, s20, s30, #0, T1n9]", seen.toString());
	}

	private static PBasedTable situations(String... ids)
	{
		PBasedTable t = new PBasedTable();
		for (String c : MappedEvent.COLUMNS)
			t.addColumn(template("-1020", c));
		for (String id : ids)
			t.add(new Object[] { id, "o", "n", "HOST", "", "1240101120000000", 90, 0, "Y", "Critical" });
		return t;
	}

	private static PBasedRequest feed(PBasedTable t)
	{
		PBasedRequest r = new PBasedRequest("EVENT", 5, "STATEEVENT", "x");
		r.setResult(t);
		return r;
	}
}
