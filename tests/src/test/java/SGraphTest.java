/*
 * Drives SGraphContext navigator trees, each shown in a TreeAdapter's JTree, against a StandIn
 * server. The server cuts child lists at two, reads situation and topology events from a file the
 * tests append to, and loads a topology with agent08 and agent09 added under srv02. context builds
 * a property set, initializes the context and restores its model. The other helpers read children
 * as id:type pairs, build tree paths, choose the more row, drain the Swing event queue, and poll
 * for held-event counts or error dialogs. Tests run in name order, and lines appended to the
 * events file stay there for all later tests.
 */
import static org.junit.Assert.*;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.AbstractEvent;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.MoreSelectedThread;
import candle.fw.pres.SGraphContext;
import candle.fw.pres.SituationEventHandler;
import candle.fw.pres.SituationEventObserver;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.swing.AugmentedObject;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.MonitoringServer;
import stubs.server.StandIn;

/**
 * Jobs SG1-SG4: the navigator graph against the server stand-in (children cut at 2 a list; its
 * topology with two more agents under srv02, and a situation open at start on hub01).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SGraphTest
{
	private static StandIn server;
	private static File events;

	@BeforeClass
	public static void start() throws Exception
	{
		events = File.createTempFile("events", ".txt");
		events.deleteOnExit();
		// Link_Down on hub01 is written before the server starts, so sg3SituationsOpenAtStartShown
		// finds it open.
		append("SITUATION Link_Down agent01 hub01 HOST x - 90 0 Y Critical");
		File topology = File.createTempFile("topology", ".txt");
		topology.deleteOnExit();
		try (FileWriter w = new FileWriter(topology))
		{
			w.write(new String(MonitoringServer.class.getResourceAsStream("topology.txt").readAllBytes(), "UTF8"));
			// With these two agents srv02 ends up with five, so at two per fetch its list needs
			// the more row chosen twice before it is complete.
			w.write("agent08\tAGENT\tagent08\tsrv02\nagent09\tAGENT\tagent09\tsrv02\n");
		}
		server = new StandIn("-Dstubs.server.maxChildren=2", "-Dstubs.server.events=" + events, "-Dstubs.server.topology=" + topology);
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	private static SGraphContext context(String node, boolean feed) throws Exception
	{
		return context(node, feed, false);
	}

	/**
	 * A navigator context over a tree adapter; with a feed, its situation events held until
	 * refreshed; initial: the situations open at start fetched with the tree (-2009 2).
	 */
	private static SGraphContext context(String node, boolean feed, boolean initial) throws Exception
	{
		SGraphContext ctx = new SGraphContext(new ContextGroup(), new TreeAdapter());
		PropertySet props = new PropertySet(), root = new PropertySet(), constraints = new PropertySet();
		root.putProperty("-2001", "TOPOLOGY");
		root.putProperty("-2002", "NAVIGATOR");
		root.putProperty("-2003", "Physical");
		// NODE picks the tree's root; an id the server does not know gives the unavailable root
		// that sg1 checks.
		constraints.putProperty("NODE", node);
		if (initial)
			constraints.putProperty("-2009", 2);
		root.putProperty("-2006", constraints);
		props.putProperty("-2000", root);
		if (feed)
		{
			// One EVENT descriptor names SituationEventObserver and SituationEventHandler by class
			// name and goes, alone, into the array under -2013.
			PropertySet d = new PropertySet();
			d.putProperty("-2001", "EVENT");
			d.putProperty("-2030", 0);
			d.putProperty("-2002", "STATEEVENT");
			d.putProperty("-2003", "Physical");
			d.putProperty("-2014", SituationEventObserver.class.getName());
			d.putProperty("-2015", SituationEventHandler.class.getName());
			d.putProperty("-2016", true);
			PBasedArray feeds = new PBasedArray();
			feeds.add(d);
			props.putProperty("-2013", feeds);
		}
		// The steps run in this order, initialize, then getActions, then restoreModel with the
		// context's own model request, all before the caller receives the context.
		ctx.initialize(props);
		ctx.getActions();
		ctx.restoreModel(ctx.getModelRequest(), 0);
		return ctx;
	}

	private static PBasedTree tree(SGraphContext ctx)
	{
		return (PBasedTree) ctx.getModel();
	}

	private static JTree jtree(SGraphContext ctx)
	{
		// The first adapter is the TreeAdapter passed in context, and its component is the JTree.
		return (JTree) ((TreeAdapter) ctx.getAdapters().nextElement()).getComponent();
	}

	/** The ids and types of the node's children, in order. */
	private static String children(SGraphContext ctx, String id)
	{
		// Each child gives its -1020 and -1021 properties as id:type, such as UNIX:PLATFORM; a
		// node with no children gives an empty string.
		StringBuilder s = new StringBuilder();
		for (Enumeration e = tree(ctx).childNodes(ctx.getNode(id)); e.hasMoreElements();)
		{
			PBased n = (PBased) e.nextElement();
			s.append(n.getProperty("-1020")).append(':').append(n.getProperty("-1021")).append(' ');
		}
		return s.toString().trim();
	}

	private static TreePath path(SGraphContext ctx, String... ids)
	{
		// Each id is looked up with getNode, so every node must already be in the model; the path
		// runs from the first id downward.
		Object[] nodes = new Object[ids.length];
		for (int i = 0; i < ids.length; i++)
			nodes[i] = ctx.getNode(ids[i]);
		return new TreePath(nodes);
	}

	private static void append(String line) throws Exception
	{
		try (FileWriter w = new FileWriter(events, true))
		{
			// Spaces become tabs, so the tests write fields separated by spaces and a field cannot
			// contain a space of its own; append mode keeps earlier lines.
			w.write(line.replace(' ', '\t') + "\n");
		}
	}

	private static void flush() throws Exception
	{
		// An empty task passed to invokeAndWait returns only after everything queued before it on
		// the event thread has run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Chooses the "more" row under the node at the end of the path, as a click does, and waits for its fetch. */
	private static void more(SGraphContext ctx, String... ids) throws Exception
	{
		TreePath p = path(ctx, ids);
		Object node = p.getLastPathComponent();
		// The more row is taken to be the node's last child.
		TreePath more = p.pathByAddingChild(tree(ctx).childNodeAt(node, tree(ctx).childNodeCount(node) - 1));
		// Selecting the row on the event thread starts the fetch; each MoreSelectedThread found
		// afterwards is joined.
		SwingUtilities.invokeAndWait(() -> jtree(ctx).setSelectionPath(more));
		for (Thread th : Thread.getAllStackTraces().keySet())
			if (th instanceof MoreSelectedThread)
				th.join();
	}

	/** Waits until the refresh button counts the events held. */
	private static void held(JButton refresh, int n) throws Exception
	{
		// The tooltip reads the count followed by the KFW0141 text; the poll runs every 50 ms and
		// is bounded only by the test's timeout.
		while (!(n + KfwBundle.getBundle().getString("KFW0141")).equals(refresh.getToolTipText()))
			Thread.sleep(50);
	}

	/** The first error dialog that shows within the time, closed; else null. */
	private static Window dialog(long ms) throws Exception
	{
		// Polls every 50 ms until ms runs out. A showing JDialog is disposed on the event thread
		// before it is returned, so a later call will not find it again.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					SwingUtilities.invokeAndWait(w::dispose);
					return w;
				}
		return null;
	}

	@Test
	public void sg1RestoreBuildsTreeOrUnavailable() throws Exception
	{
		SGraphContext ctx = context("Enterprise", false);
		// Only the root's children are fetched at first; UNIX holds a single DUMMY child until it
		// is expanded.
		assertEquals("UNIX:PLATFORM Windows:PLATFORM", children(ctx, "Enterprise"));
		assertEquals("UNIX:DUMMY", children(ctx, "UNIX"));
		assertEquals(3, jtree(ctx).getRowCount());
		// The deep clone restores its own model, and this context must still find its UNIX node
		// afterwards.
		SGraphContext clone = (SGraphContext) ctx.cloneDeep();
		clone.restoreModel(clone.getModelRequest(), 0);
		assertNotNull("a clone restored again leaves this context's nodes", ctx.getNode(new PBasedModel("UNIX", "PLATFORM")));
		clone.cleanup();
		ctx.cleanup();

		// An unknown node leaves the root showing the KFWn0019 text.
		ctx = context("nosuch", false);
		assertEquals(KfwBundle.getBundle().getString("KFWn0019"), tree(ctx).getRootNode().toString());
		ctx.cleanup();
	}

	@Test(timeout = 20000)
	public void sg2ExpandFetchesChildrenAndMore() throws Exception
	{
		SGraphContext ctx = context("Enterprise", false);
		JTree t = jtree(ctx);
		t.expandPath(path(ctx, "Enterprise", "UNIX"));
		assertEquals("srv02:HOST srv03:HOST", children(ctx, "UNIX"));
		assertTrue(t.isExpanded(path(ctx, "Enterprise", "UNIX")));
		t.expandPath(path(ctx, "Enterprise", "UNIX", "srv02"));
		// The cap of two gives agent04 and agent05 plus a MORE row that carries srv02's id.
		assertEquals("agent04:AGENT agent05:AGENT srv02:MORE", children(ctx, "srv02"));
		assertEquals("a leaf gets no dummy", "", children(ctx, "agent04"));

		more(ctx, "Enterprise", "UNIX", "srv02");
		// Each choice of the more row fetches two more children; the second choice brings the
		// fifth and last agent, and the MORE row goes.
		assertEquals("agent04:AGENT agent05:AGENT agent06:AGENT agent08:AGENT srv02:MORE", children(ctx, "srv02"));
		t.collapsePath(path(ctx, "Enterprise", "UNIX", "srv02"));
		t.expandPath(path(ctx, "Enterprise", "UNIX", "srv02"));
		assertEquals("opened again, the same rows", "agent04:AGENT agent05:AGENT agent06:AGENT agent08:AGENT srv02:MORE",
			children(ctx, "srv02"));
		more(ctx, "Enterprise", "UNIX", "srv02");
		assertEquals("the same row chosen again", "agent04:AGENT agent05:AGENT agent06:AGENT agent08:AGENT agent09:AGENT",
			children(ctx, "srv02"));

		// expandBranch fetches Windows' children without a JTree path; hub01 then holds a DUMMY
		// child, as UNIX did.
		ctx.expandBranch(new String[] { "Windows" }, true);
		assertEquals("hub01:HOST", children(ctx, "Windows"));
		assertEquals("hub01:DUMMY", children(ctx, "hub01"));
		ctx.cleanup();
	}

	@Test(timeout = 30000)
	public void sg3SituationEventsHeldThenShownOnNodes() throws Exception
	{
		SGraphContext ctx = context("UNIX", true);
		JButton refresh = ctx.getApplyAction().getComponent();
		// The button stays disabled until events are held.
		assertFalse(refresh.isEnabled());
		append("SITUATION Disk_Full agent04 srv02 HOST x - 90 0 Y Critical");
		append("SITUATION CPU_High agent07 srv03 HOST x - 50 0 Y Warning");
		held(refresh, 2);
		// The same situation on agent07 arriving again with A counts as a third held event.
		append("SITUATION CPU_High agent07 srv03 HOST x - 50 0 A Warning");
		held(refresh, 3);
		assertTrue(refresh.isEnabled());
		// Held events change nothing on the nodes until refresh is clicked.
		assertNull(ctx.getNode("srv02").getProperty("-1042"));

		SwingUtilities.invokeAndWait(refresh::doClick);
		// Draining the queue after the click applies the held events in arrival order: srv02 gets
		// the 90 from Disk_Full, and srv03 ends on Ack because the A event came after the Y event.
		flush();
		assertFalse(refresh.isEnabled());
		AugmentedObject glyphs = (AugmentedObject) ctx.getNode("srv02").getProperty("-1042");
		assertEquals(90, glyphs.glyphAt(0).getData());
		glyphs = (AugmentedObject) ctx.getNode("srv03").getProperty("-1042");
		assertEquals("passed on in order", "Ack", glyphs.glyphAt(0).getData());

		// N for the same situation clears srv02's glyphs once it is applied.
		append("SITUATION Disk_Full agent04 srv02 HOST x - 90 0 N Critical");
		while (!refresh.isEnabled())
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(refresh::doClick);
		flush();
		assertNull("closed", ctx.getNode("srv02").getProperty("-1042"));
		ctx.cleanup();
	}

	@Test
	public void sg3SituationsOpenAtStartShown() throws Exception
	{
		// initial sets -2009 to 2, so Link_Down, appended before the server started, is fetched
		// with the tree.
		SGraphContext ctx = context("Windows", true, true);
		AugmentedObject glyphs = (AugmentedObject) ctx.getNode("hub01").getProperty("-1042");
		assertEquals(90, glyphs.glyphAt(0).getData());
		String open = "";
		// The event state requested is Enterprise's, above the Windows root, and it must still
		// hold hub01's Link_Down.
		for (Enumeration e = ctx.getCurrentEventState("Enterprise").elements(); e.hasMoreElements();)
			open += ((MappedEvent) e.nextElement()).id + " ";
		assertTrue("those of the whole branch: " + open, open.contains("Link_Down"));
		ctx.cleanup();
	}

	@Test(timeout = 30000)
	public void sg4FailedFetchWhileServerAwayGivesOneError() throws Exception
	{
		SGraphContext ctx = context("Enterprise", false);
		JTree t = jtree(ctx);
		t.expandPath(path(ctx, "Enterprise", "UNIX"));
		server.kill();
		try
		{
			// invokeLater lets this thread go on polling for the dialog while the expand fails on
			// the event thread; the second poll checks that no further dialog follows within 5 s.
			SwingUtilities.invokeLater(() -> t.expandPath(path(ctx, "Enterprise", "Windows")));
			assertNotNull(dialog(10000));
			assertNull("one error", dialog(5000));
		}
		finally
		{
			// Restarting the server, shutting down the bus and setting the state to 0 let the next
			// test connect afresh.
			ctx.cleanup();
			server.start();
			DataBus.shutDownDataBus();
			SystemStateMgr.setServerState(0);
		}
	}

	@Test(timeout = 30000)
	public void sg4TopologyChangesThenServerLossAndReturn() throws Exception
	{
		SGraphContext ctx = context("UNIX", true);
		JTree t = jtree(ctx);
		t.expandPath(path(ctx, "UNIX", "srv02"));
		t.expandPath(path(ctx, "UNIX", "srv03"));
		JButton refresh = ctx.getApplyAction().getComponent();
		// The assertions below expect srv01 added, srv03 updated in place and srv02 removed, in
		// this order of arrival.
		append("TOPOLOGY 1 srv01 HOST UNIX PLATFORM Physical srv01");
		append("TOPOLOGY 4 srv03 HOST UNIX PLATFORM Physical srv03");
		append("TOPOLOGY 2 srv02 HOST UNIX PLATFORM Physical srv02");
		held(refresh, 3);
		SwingUtilities.invokeAndWait(refresh::doClick);
		// each change is applied after the refresh that the one before it queued
		for (int i = 0; i < 10; i++)
			flush();
		assertEquals("added in order, removed", "srv01:HOST srv03:HOST", children(ctx, "UNIX"));
		assertNull("the removed branch's nodes go", ctx.getNode("agent04"));
		assertEquals("the updated node keeps its children", "agent07:AGENT", children(ctx, "srv03"));
		assertTrue("open branches stay open", t.isExpanded(path(ctx, "UNIX", "srv03")));

		// Setting state 2 by hand makes the tree show the unavailable root text; setting 0 brings
		// the tree back, now listing srv03 before srv01.
		SystemStateMgr.setServerState(2);
		flush();
		assertEquals(KfwBundle.getBundle().getString("KFWn0019"), tree(ctx).getRootNode().toString());
		SystemStateMgr.setServerState(0);
		assertEquals("srv03:HOST srv01:HOST", children(ctx, "UNIX"));
		ctx.cleanup();
	}
}
