package candle.fw.pres.dialogs;

import static org.junit.Assert.*;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelDialog;

import java.awt.HeadlessException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.StandIn;

/** Jobs NV1-NV4: the navigator view editor against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigatorViewEditorTest
{
	private static StandIn server;
	private static String team;
	/** The messages of the option panes the editor opened (headless, each then fails to show). */
	static final Vector<String> shown = new Vector<>();
	private NavigatorViewEditorPanelHandler h;
	private CPanel p;

	public static class Recorder extends BasicOptionPaneUI
	{
		public static ComponentUI createUI(JComponent c)
		{
			shown.add(String.valueOf(((JOptionPane) c).getMessage()));
			return new Recorder();
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandIn("-Dstubs.server.maxChildren=2");
		UIManager.put("OptionPaneUI", Recorder.class.getName());
		UIManager.put(Recorder.class.getName(), Recorder.class);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof HeadlessException))
				e.printStackTrace();
		});
		team = edit(1, "", view(null, "Team", "STATEFUL", true), null);
	}

	/** Sends the server an edit (-2031) of the view; the id of the view or item it gives. */
	private static String edit(int edit, String viewId, PropertySet object, String parent) throws RequestException
	{
		PBasedRequest r = RequestFactory.makeRequest("TOPOLOGY", 10, "STATEFUL", viewId);
		r.setObject(object);
		r.putConstraint("-2031", edit);
		r.putConstraint("-5006", parent);
		r.execute();
		PBasedTree t = (PBasedTree) r.getResult();
		return t == null ? null : (String) (edit == 1 ? t : (PBased) t.childNodeAt(t.getRootNode(), 0)).getProperty("-1020");
	}

	/** Stops the server, and unbinds the option pane recorder for the tests that follow. */
	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		UIManager.put("OptionPaneUI", null);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static PropertySet view(String id, String name, String type, Boolean editable)
	{
		PropertySet v = new PropertySet();
		v.putProperty("-1020", id);
		v.putProperty("-1022", name);
		v.putProperty("-5003", type);
		v.putProperty("-1036", editable);
		return v;
	}

	/** The editor built from its definition, for a user with these views. */
	private void open(PropertySet... views) throws Exception
	{
		User u = new User("sysadmin", null);
		for (PropertySet v : views)
			u.getAssignedViews().add(v);
		UserManager.setCurrentUser(u);
		reopen();
	}

	/** The editor built again, for the user as the last one left it. */
	private void reopen() throws Exception
	{
		h = new NavigatorViewEditorPanelHandler();
		SwingUtilities.invokeAndWait(() -> {
			p = new CPanelDialog(NavigatorViewEditorDialog.DEFINITION, h).getPanel();
			h.setData(new NavigatorViewEditorDialog(null));
		});
	}

	private void openTeam() throws Exception
	{
		PropertySet old = view("OLD", "Old", "STATEFUL", true);
		old.putProperty("-1100", true);
		open(view("Physical", "Physical", "NAVIGATOR", false), view(team, "Team", "STATEFUL", true), old);
		waitFor(() -> root(tree("source")).getProperty("-1020").equals("Enterprise") && root(tree("target")).getProperty("-1020").equals(team));
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
		SwingUtilities.invokeAndWait(() -> {});
	}

	private TreeAdapter tree(String side)
	{
		try
		{
			Field f = NavigatorViewEditorPanelHandler.class.getDeclaredField(side + "NavTree");
			f.setAccessible(true);
			return (TreeAdapter) f.get(h);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Calls a private step of the handler (those behind a confirmation, which cannot be shown headless). */
	private void call(String name, Object... args) throws Exception
	{
		for (Method m : NavigatorViewEditorPanelHandler.class.getDeclaredMethods())
			if (m.getName().equals(name))
			{
				m.setAccessible(true);
				m.invoke(h, args);
			}
	}

	private static PBased root(TreeAdapter t)
	{
		return (PBased) ((PBasedTree) t.getModel()).getRootNode();
	}

	/** The labels of the node's children in the tree's model. */
	private static String children(TreeAdapter t, Object node)
	{
		String s = "";
		for (Enumeration e = ((PBasedTree) t.getModel()).childNodes(node); e.hasMoreElements();)
			s += ((PBased) e.nextElement()).getProperty("-1022") + " ";
		return s.trim();
	}

	private String items(String side)
	{
		JComboBox box = (JComboBox) p.getComponent("NVE_" + side + "_VIEWS");
		String s = "";
		for (int i = 0; i < box.getItemCount(); i++)
			s += box.getItemAt(i) + " ";
		return s.trim();
	}

	/** Presses the target tool bar's button of that tip. */
	private void press(String tip) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Component b : ((JComponent) p.getComponent("NVE_TARGET_TOOLBAR_PANEL").getComponent(0)).getComponents())
				if (tip.equals(((JComponent) b).getToolTipText()))
					((AbstractButton) b).doClick(0);
		});
	}

	/** The server's node in the view, with its children, as a fresh TOPOLOGY request gives it. */
	private static PBasedTree server(String viewId, String node) throws RequestException
	{
		PBasedRequest r = RequestFactory.makeRequest("TOPOLOGY", 0, "STATEFUL", viewId);
		r.putConstraint("NODE", node);
		r.execute();
		return (PBasedTree) r.getResult();
	}

	/** The labels of the children of the server's node in the view. */
	private static String serverChildren(String viewId, String node) throws RequestException
	{
		PBasedTree t = server(viewId, node);
		String s = "";
		for (Enumeration e = t.childNodes(t.getRootNode()); e.hasMoreElements();)
			s += ((PBased) e.nextElement()).getProperty("-1022") + " ";
		return s.trim();
	}

	@Test
	public void nv1BothViewsLoadTargetOnlyEditable() throws Exception
	{
		openTeam();
		assertEquals("Team", items("TARGET"));
		assertEquals("Physical Old", items("SOURCE"));
		assertEquals("UNIX Systems Windows Systems", children(tree("source"), root(tree("source"))));
	}

	/** Chooses the "more" node under the node of that id, as a click on it does. */
	private static void more(TreeAdapter t, String id) throws Exception
	{
		PropertySet more = view(id, null, null, null);
		more.putProperty("-1021", "MORE");
		PBasedTree m = (PBasedTree) t.getModel();
		SwingUtilities.invokeAndWait(() -> ((JTree) t.getComponent()).setSelectionPath(new TreePath(m.getPathForNode(m.findFirstNode(more)))));
	}

	private static void expand(TreeAdapter t, String id) throws Exception
	{
		PBasedTree m = (PBasedTree) t.getModel();
		SwingUtilities.invokeAndWait(() -> ((JTree) t.getComponent()).expandPath(new TreePath(m.getPathForNode(m.findFirstNode(view(id, null, null, null))))));
	}

	@Test
	public void nv1MoreNodesPageInBothTrees() throws Exception
	{
		String many = edit(1, "", view(null, "Many", "STATEFUL", true), null);
		for (String item : new String[] { "i1", "i2", "i3" })
			edit(3, many, view(null, item, null, null), many);
		open(view("Physical", "Physical", "NAVIGATOR", false), view(many, "Many", "STATEFUL", true));
		waitFor(() -> children(tree("target"), root(tree("target"))).equals("i1 i2 ..."));
		more(tree("target"), many);
		waitFor(() -> children(tree("target"), root(tree("target"))).equals("i1 i2 i3"));
		expand(tree("source"), "UNIX");
		expand(tree("source"), "srv02");
		Object srv02 = ((PBasedTree) tree("source").getModel()).findFirstNode(view("srv02", null, null, null));
		waitFor(() -> children(tree("source"), srv02).equals("agent04 agent05 ..."));
		more(tree("source"), "srv02");
		waitFor(() -> children(tree("source"), srv02).equals("agent04 agent05 agent06"));
	}

	@Test
	public void nv2CreateThenRemoveView() throws Exception
	{
		openTeam();
		NavigatorViewPropertiesDialog.answer = view(null, "Ops", null, null);
		press("Create a view");
		waitFor(() -> items("TARGET").equals("Team Ops") && "Ops".equals(root(tree("target")).getProperty("-1022")));
		PBased ops = (PBased) UserManager.getCurrentUser().getAssignedViews().back();
		String id = (String) ops.getProperty("-1020");
		assertEquals(Boolean.TRUE, ops.getProperty("-1036"));
		assertEquals("", serverChildren(id, id));
		call("removeView", ops);
		waitFor(() -> {
			try
			{
				serverChildren(id, id);
				return false;
			}
			catch (Exception e)
			{
				return true;
			}
		});
	}

	@Test
	public void nv2ViewEditsLast() throws Exception
	{
		String ops = edit(1, "", view(null, "Ops", "STATEFUL", true), null);
		open(view(ops, "Ops", "STATEFUL", true), view(team, "Team", "STATEFUL", true));
		waitFor(() -> ops.equals(root(tree("target")).getProperty("-1020")));
		PropertySet answer = view(null, "Ops2", null, null);
		answer.putProperty("-1023", " Night shift ");
		NavigatorViewPropertiesDialog.answer = answer;
		press("Properties");
		reopen();
		assertEquals("Ops2 Team", items("TARGET"));
		PBasedTree t = server(ops, ops);
		assertEquals("Ops2 Night shift Ops2", t.getProperty("-1022") + " " + t.getProperty("-1023") + " " + ((PBased) t.getRootNode()).getProperty("-1022"));
	}

	@Test
	public void nv3AddThenRemoveItem() throws Exception
	{
		openTeam();
		PBased top = root(tree("target"));
		select(0);
		NavigatorItemPropertiesDialog.answer = view(null, "Disks", null, null);
		press("Add a child item");
		waitFor(() -> children(tree("target"), top).equals("Disks"));
		assertEquals("Disks", serverChildren(team, team));
		String item = (String) ((PBased) ((PBasedTree) tree("target").getModel()).childNodeAt(top, 0)).getProperty("-1020");
		select(1);
		PropertySet answer = view(null, "Volumes", null, null);
		answer.putProperty("-1023", "All disks");
		answer.putProperty("TYPES", "DISK LVM");
		NavigatorItemPropertiesDialog.answer = answer;
		h.actionPerformed(new ActionAdapterEvent(new ActionAdapter(h, NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES, "", null, "", ""), NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES));
		PBased kept = (PBased) server(team, item).getRootNode();
		assertEquals("Volumes All disks [DISK, LVM]", kept.getProperty("-1022") + " " + kept.getProperty("-1023") + " " + Arrays.toString((Object[]) kept.getProperty("-17005")));
		reopen();
		waitFor(() -> children(tree("target"), root(tree("target"))).equals("Volumes"));
		select(1);
		NavigatorItemPropertiesDialog.answer = null;
		h.actionPerformed(new ActionAdapterEvent(new ActionAdapter(h, NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES, "", null, "", ""), NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES));
		PBased reopened = root(tree("target"));
		call("removeItem", view(team, "Team", "STATEFUL", true), ((PBasedTree) tree("target").getModel()).childNodeAt(reopened, 0), reopened);
		waitFor(() -> children(tree("target"), reopened).equals(""));
		assertEquals("", serverChildren(team, team));
	}

	private void select(int row) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ((JTree) tree("target").getComponent()).setSelectionRow(row));
	}

	@Test
	public void nv4AttachSourceBranch() throws Exception
	{
		openTeam();
		TreeAdapter source = tree("source"), target = tree("target");
		PBasedTree s = (PBasedTree) source.getModel();
		TreePath unix = new TreePath(s.getPathForNode(s.findFirstNode(view("UNIX", null, null, null))));
		SwingUtilities.invokeAndWait(() -> ((JTree) source.getComponent()).expandPath(unix));
		waitFor(() -> ((JTree) source.getComponent()).isExpanded(unix));
		h.attachBranch(new TreePath(root(target)), unix, target, source);
		waitFor(() -> children(target, root(target)).equals("UNIX Systems"));
		assertEquals("UNIX Systems", serverChildren(team, team));
		assertEquals("srv02 srv03", serverChildren(team, "UNIX"));
		PBasedTree t = (PBasedTree) target.getModel();
		assertTrue(((JTree) target.getComponent()).isExpanded(new TreePath(t.getPathForNode(t.findFirstNode(view("UNIX", null, null, null))))));
		// a drop on an inner node leaves the open branches open
		String drop = edit(1, "", view(null, "Drop", "STATEFUL", true), null);
		String a = edit(3, drop, view(null, "A", null, null), drop);
		String b = edit(3, drop, view(null, "B", null, null), a);
		open(view(drop, "Drop", "STATEFUL", true), view("Physical", "Physical", "NAVIGATOR", false));
		waitFor(() -> children(tree("target"), root(tree("target"))).equals("A"));
		expand(tree("target"), a);
		expand(tree("source"), "Windows");
		PBasedTree d = (PBasedTree) tree("target").getModel(), s2 = (PBasedTree) tree("source").getModel();
		Object[] inA = d.getPathForNode(d.findFirstNode(view(b, null, null, null)));
		h.attachBranch(new TreePath(inA), new TreePath(s2.getPathForNode(s2.findFirstNode(view("UNIX", null, null, null)))), tree("target"), tree("source"));
		waitFor(() -> children(tree("target"), inA[2]).equals("UNIX Systems"));
		assertTrue(((JTree) tree("target").getComponent()).isExpanded(new TreePath(new Object[] { inA[0], inA[1] })));
	}

	@Test
	public void rulesNoEditableViewOffersOneAndFailuresAreReported() throws Exception
	{
		shown.clear();
		open(view("Physical", "Physical", "NAVIGATOR", false));
		waitFor(() -> shown.contains("There is no view you can edit. Create one now?"));
		assertEquals("", items("TARGET"));
		openTeam();
		NavigatorViewPropertiesDialog.answer = view(null, "Team", null, null);
		press("Create a view");
		waitFor(() -> shown.contains("The operation failed: A view of that name exists already.\n"));
		assertEquals("Team", items("TARGET"));
		String gone = edit(1, "", view(null, "Gone", "STATEFUL", true), null);
		open(view(gone, "Gone", "STATEFUL", true), view("Physical", "Physical", "NAVIGATOR", false));
		waitFor(() -> gone.equals(root(tree("target")).getProperty("-1020")));
		edit(2, gone, null, null);
		PBasedTree s = (PBasedTree) tree("source").getModel();
		h.attachBranch(new TreePath(root(tree("target"))), new TreePath(s.getPathForNode(s.findFirstNode(view("UNIX", null, null, null)))), tree("target"), tree("source"));
		waitFor(() -> shown.contains("The operation failed: ATTACH_BRANCH\nno view " + gone));
	}
}
