/*
 * Drives the navigator view editor dialog end to end against a StandIn server that pages children
 * two at a time. Views and items are prepared with direct TOPOLOGY requests before the editor
 * opens. The tests press its tool bar buttons, select and right-click tree nodes, and drag with a
 * Robot. Option dialogs are answered from other threads, and each outcome is checked both in the
 * editor's trees and boxes and by asking the server again. Swing state is read and changed only
 * through ui, and asynchronous results are awaited with waitFor.
 */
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

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.StandIn;

/**
 * Jobs NV1-NV4: the navigator view editor, opened as the README says, against the server
 * stand-in. The tests answer its dialogs as a user does, so they need a screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigatorViewEditorTest
{
	/**
	 * One server serves every test, and the views one test creates stay on it for the tests that
	 * run after it.
	 */
	private static StandIn server;
	private static String team;
	/**
	 * Holds the editor of the current test, or null when none is open; close cancels it before
	 * another opens.
	 */
	private JDialog editor;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandIn("-Dstubs.server.maxChildren=2");
		// Team is created once with edit 1 and an empty view id, and its returned id is reused by
		// the tests that open it.
		team = edit(1, "", view(null, "Team", "STATEFUL", true), null);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	@After
	public void close() throws Exception
	{
		// A test that never opened the editor has nothing to cancel.
		if (editor == null)
			return;
		// Cancel is pressed on the event thread, then the test waits until the window is gone so a
		// later lookup by title cannot find it.
		ui(() -> button(editor, "Cancel").doClick());
		waitFor(() -> !editor.isShowing());
		editor = null;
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
		// After edit 1 the returned tree itself carries the new id under -1020; after other edits
		// the id is read from the root's first child. For example, edit(3, many, ..., many) gives
		// the new item's id, and a null result gives null.
		return t == null ? null : (String) (edit == 1 ? t : (PBased) t.childNodeAt(t.getRootNode(), 0)).getProperty("-1020");
	}

	/**
	 * Null arguments are still put, as items do with a null type and a null -1036.
	 */
	private static PropertySet view(String id, String name, String type, Boolean editable)
	{
		PropertySet v = new PropertySet();
		v.putProperty("-1020", id);
		v.putProperty("-1022", name);
		v.putProperty("-5003", type);
		v.putProperty("-1036", editable);
		return v;
	}

	/** The editor opened as the README says, for a user with these views, once its trees are loaded. */
	private void open(PropertySet... views) throws Exception
	{
		// A new current user each time, whose assigned views are the ones the editor is given to
		// list.
		User u = new User("sysadmin", null);
		for (PropertySet v : views)
			u.getAssignedViews().add(v);
		UserManager.setCurrentUser(u);
		reopen();
	}

	/** The editor opened again, for the user as the last one left it. */
	private void reopen() throws Exception
	{
		close();
		// The dialog is shown later on the event thread, and window then polls until a dialog with
		// the title "Views" is showing.
		SwingUtilities.invokeLater(() -> new NavigatorViewEditorDialog(null).show(null, "Views"));
		editor = window("Views");
		// placed where the screen has it too (with no window manager, a new window's place may differ)
		ui(() -> editor.setLocation(50, 50));
		// Each tree's root reads "Loading..." until its view arrives, and waiting on both keeps
		// the tests from reading placeholder nodes.
		waitFor(() -> !label(root("SOURCE")).equals("Loading...") && !label(root("TARGET")).equals("Loading..."));
	}

	private void openTeam() throws Exception
	{
		PropertySet old = view("OLD", "Old", "STATEFUL", true);
		// Old is marked editable and has -1100 set, and nv1 expects it in the source box beside
		// Physical.
		old.putProperty("-1100", true);
		open(view("Physical", "Physical", "NAVIGATOR", false), view(team, "Team", "STATEFUL", true), old);
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls every 20 ms, checking the condition on the event thread, and fails with "timed
		// out" after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !ui(() -> condition.getAsBoolean()); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** Runs on the event thread. */
	private static <T> T ui(Callable<T> step) throws Exception
	{
		// The one-element array carries the result out of a Runnable, which cannot return it. A
		// checked exception is wrapped so invokeAndWait rethrows it as an
		// InvocationTargetException.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = step.call();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return (T) result[0];
	}

	private static void ui(Runnable step) throws Exception
	{
		SwingUtilities.invokeAndWait(step);
	}

	/** The showing dialog of that title, once it is up. */
	private static JDialog window(String title) throws Exception
	{
		JDialog[] found = new JDialog[1];
		// Every showing window is scanned on each poll, and a later match overwrites an earlier
		// one.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** The first component under c of that type that p accepts (the export test finds its dialog's parts with it too). */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
	{
		// Searches depth first in component order: a matching child is returned before its own
		// children are searched.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && p.test(type.cast(child)))
				return type.cast(child);
			T inChild = child instanceof Container ? find((Container) child, type, p) : null;
			if (inChild != null)
				return inChild;
		}
		return null;
	}

	private static Component named(Container c, String name)
	{
		return find(c, Component.class, x -> name.equals(x.getName()));
	}

	private static AbstractButton button(Container c, String text)
	{
		// Matches on the tool tip as well as the text, which is how the tool bar buttons are
		// found, for example "Create a view".
		return find(c, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	/**
	 * Answers the dialog of that title, from another thread, once it is up: types the values into
	 * the named fields (ticks a named check box for "true") and presses the button. Gives its
	 * message, or what a field was set to.
	 */
	private static CompletableFuture<String> answer(String title, String button, String... fields)
	{
		// Runs on a thread of its own, started per call rather than from a shared pool, so it can
		// wait for a dialog that appears only after the test goes on to press a button.
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				JDialog d = window(title);
				return ui(() -> {
					// The message is the answer unless a text field is set. When text fields are
					// set, the last one's previous text is returned instead, as with "DISK LVM" in
					// nv3.
					String was = String.valueOf(find(d, JOptionPane.class, x -> true).getMessage());
					for (int i = 0; i < fields.length; i += 2)
					{
						// fields alternates name and value. A named button is set with
						// parseBoolean, so any value other than "true" clears it.
						if (named(d, fields[i]) instanceof AbstractButton)
						{
							((AbstractButton) named(d, fields[i])).setSelected(Boolean.parseBoolean(fields[i + 1]));
							continue;
						}
						was = ((JTextField) named(d, fields[i])).getText();
						((JTextField) named(d, fields[i])).setText(fields[i + 1]);
					}
					button(d, button).doClick();
					return was;
				});
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}, r -> new Thread(r).start());
	}

	/** Presses the target tool bar's button of that tip. */
	private void press(String tip) throws Exception
	{
		// Searching only inside the target tool bar keeps a button with the same tip elsewhere
		// from matching.
		ui(() -> button((Container) named(editor, "NVE_TARGET_TOOLBAR_PANEL"), tip).doClick());
	}

	private JTree tree(String side)
	{
		return find((Container) named(editor, "NVE_" + side + "_PANEL"), JTree.class, t -> true);
	}

	private Object root(String side)
	{
		return tree(side).getModel().getRoot();
	}

	private String items(String side)
	{
		JComboBox box = (JComboBox) named(editor, "NVE_" + side + "_VIEWS");
		String s = "";
		for (int i = 0; i < box.getItemCount(); i++)
			s += box.getItemAt(i) + " ";
		return s.trim();
	}

	private static String label(Object node)
	{
		return String.valueOf(((PBased) node).getProperty("-1022"));
	}

	/** The labels of the node's children, as the tree shows them. */
	private static String children(JTree t, Object node)
	{
		TreeModel m = t.getModel();
		String s = "";
		for (int i = 0; i < m.getChildCount(node); i++)
			s += label(m.getChild(node, i)) + " ";
		return s.trim();
	}

	/** The path of the node of that id (of that type when given) among those the tree holds. */
	private static TreePath path(JTree t, String id, String type)
	{
		return path(t.getModel(), new TreePath(t.getModel().getRoot()), id, type);
	}

	private static TreePath path(TreeModel m, TreePath at, String id, String type)
	{
		PBased node = (PBased) at.getLastPathComponent();
		// With a null type the id alone decides. more passes "MORE" to find the paging node, which
		// carries its parent's id, instead of the parent.
		if (id.equals(node.getProperty("-1020")) && (type == null || type.equals(node.getProperty("-1021"))))
			return at;
		for (int i = 0; i < m.getChildCount(node); i++)
		{
			// A depth-first search that returns the first match, so an ancestor wins over a deeper
			// node with the same id.
			TreePath found = path(m, at.pathByAddingChild(m.getChild(node, i)), id, type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Object node(JTree t, String id)
	{
		return path(t, id, null).getLastPathComponent();
	}

	private static void expand(JTree t, String id) throws Exception
	{
		ui(() -> t.expandPath(path(t, id, null)));
	}

	/** Clicks the "more" node under the node of that id. */
	private static void more(JTree t, String id) throws Exception
	{
		// Selecting the paging node stands for the click. The new page arrives later, which is why
		// each call is followed by a waitFor.
		ui(() -> t.setSelectionPath(path(t, id, "MORE")));
	}

	/** Clicks the node, or right-clicks it and chooses that entry of the menu it raises. */
	private void click(JTree t, String id, String menuEntry) throws Exception
	{
		ui(() -> {
			t.setSelectionPath(path(t, id, null));
			if (menuEntry == null)
				return;
			Rectangle r = t.getPathBounds(path(t, id, null));
			// A right-button press, flagged as a popup trigger, 2 pixels inside the node's bounds.
			// The menu entry is looked up in a second event-thread step, which runs after the
			// events the press queued.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		if (menuEntry != null)
			ui(() -> {
				// Every window is searched, and only showing items with the entry's text are
				// clicked.
				for (Window w : Window.getWindows())
					if (find(w, JMenuItem.class, m -> m.isShowing() && menuEntry.equals(m.getText())) != null)
						find(w, JMenuItem.class, m -> m.isShowing() && menuEntry.equals(m.getText())).doClick();
			});
	}

	/** Drags the node of the source tree onto the node of the target tree with the mouse. */
	private void drag(String fromId, String toId) throws Exception
	{
		Point from = ui(() -> centre(tree("SOURCE"), path(tree("SOURCE"), fromId, null)));
		Point to = ui(() -> centre(tree("TARGET"), path(tree("TARGET"), toId, null)));
		CountDownLatch ended = new CountDownLatch(1);
		// The latch is released when any drag through the default drag source ends, whether or not
		// it dropped.
		DragSourceAdapter end = new DragSourceAdapter()
		{
			public void dragDropEnd(DragSourceDropEvent e)
			{
				ended.countDown();
			}
		};
		DragSource.getDefaultDragSource().addDragSourceListener(end);
		Robot robot = new Robot();
		// 20 ms between robot events gives the drag recognizer and the drop target time to react.
		robot.setAutoDelay(20);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Forty steps: the first 30 move in equal fractions toward the target, for example halfway
		// at i = 15, and the last 10 stay on it. i % 2 shifts x by one pixel on odd steps so each
		// step still moves the pointer.
		for (int i = 1; i <= 40; i++)
			robot.mouseMove(from.x + (to.x - from.x) * Math.min(i, 30) / 30 + i % 2, from.y + (to.y - from.y) * Math.min(i, 30) / 30);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The test fails with "no drop" when no drag ends within 30 seconds.
		assertTrue("no drop", ended.await(30, TimeUnit.SECONDS));
		DragSource.getDefaultDragSource().removeDragSourceListener(end);
	}

	private static Point centre(JTree t, TreePath p)
	{
		// The path is scrolled into view first so its bounds are on screen. The bounds are in tree
		// coordinates and are converted to screen coordinates for the Robot.
		t.scrollPathToVisible(p);
		Rectangle r = t.getPathBounds(p);
		Point c = new Point(r.x + r.width / 2, r.y + r.height / 2);
		SwingUtilities.convertPointToScreen(c, t);
		return c;
	}

	/** The server's node in the view, with its children, as a fresh TOPOLOGY request gives it. */
	private static PBasedTree server(String viewId, String node) throws RequestException
	{
		// Unlike edit, this request sends no -2031 constraint and reads the NODE within the view.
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
		for (int i = 0; i < t.childNodeCount(t.getRootNode()); i++)
			s += ((PBased) t.childNodeAt(t.getRootNode(), i)).getProperty("-1022") + " ";
		return s.trim();
	}

	@Test
	public void nv1BothViewsLoadTargetOnlyEditable() throws Exception
	{
		openTeam();
		assertEquals("Team", items("TARGET"));
		assertEquals("Physical Old", items("SOURCE"));
		assertEquals("UNIX Systems Windows Systems", children(tree("SOURCE"), root("SOURCE")));
	}

	@Test
	public void nv1MoreNodesPageInBothTrees() throws Exception
	{
		String many = edit(1, "", view(null, "Many", "STATEFUL", true), null);
		// Many gets i1, i2 and i3, and i1 gets c3, c1 and c2. With two children per page, each
		// level first shows two and a "..." node.
		String i1 = edit(3, many, view(null, "i1", null, null), many);
		for (String item : new String[] { "i2", "i3" })
			edit(3, many, view(null, item, null, null), many);
		for (String item : new String[] { "c3", "c1", "c2" })
			edit(3, many, view(null, item, null, null), i1);
		open(view("Physical", "Physical", "NAVIGATOR", false), view(many, "Many", "STATEFUL", true));
		assertEquals("i1 i2 ...", children(tree("TARGET"), root("TARGET")));
		more(tree("TARGET"), many);
		waitFor(() -> children(tree("TARGET"), root("TARGET")).equals("i1 i2 i3"));
		// i1 is loaded with the view: opening it shows its first page; "..." adds the next after it, in the server's order
		expand(tree("TARGET"), i1);
		assertEquals("c3 c1 ...", children(tree("TARGET"), node(tree("TARGET"), i1)));
		more(tree("TARGET"), i1);
		waitFor(() -> children(tree("TARGET"), node(tree("TARGET"), i1)).equals("c3 c1 c2"));
		expand(tree("SOURCE"), "UNIX");
		expand(tree("SOURCE"), "srv02");
		waitFor(() -> children(tree("SOURCE"), node(tree("SOURCE"), "srv02")).equals("agent04 agent05 ..."));
		more(tree("SOURCE"), "srv02");
		waitFor(() -> children(tree("SOURCE"), node(tree("SOURCE"), "srv02")).equals("agent04 agent05 agent06"));
	}

	@Test
	public void nv2CreateThenRemoveView() throws Exception
	{
		openTeam();
		CompletableFuture<String> created = answer("New view", "OK", "-1022", "Ops");
		press("Create a view");
		created.get();
		waitFor(() -> items("TARGET").equals("Team Ops") && "Ops".equals(label(root("TARGET"))));
		String id = (String) ((PBased) root("TARGET")).getProperty("-1020");
		// A view just created has no children on the server.
		assertEquals("", serverChildren(id, id));
		CompletableFuture<String> confirmed = answer("Remove view", "Yes");
		press("Remove the view");
		assertEquals("Remove view Ops?", confirmed.get());
		// The removal counts as done once reading the view's children throws.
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
		reopen();
		assertEquals("Team", items("TARGET"));
		// a read-only view goes to the source box; the target tree shows the target box's view
		created = answer("New view", "OK", "-1022", "Shown", "-1036", "true");
		press("Create a view");
		created.get();
		waitFor(() -> items("SOURCE").contains("Shown") && !label(root("TARGET")).equals("Loading..."));
		assertEquals("Team", items("TARGET"));
		assertEquals("Team", label(root("TARGET")));
	}

	@Test
	public void nv2ViewEditsLast() throws Exception
	{
		String ops = edit(1, "", view(null, "Ops", "STATEFUL", true), null);
		open(view(ops, "Ops", "STATEFUL", true), view(team, "Team", "STATEFUL", true));
		CompletableFuture<String> renamed = answer("Properties of the view", "OK", "-1022", "Ops2", "-1023", " Night shift ");
		press("Properties");
		renamed.get();
		reopen();
		assertEquals("Ops2 Team", items("TARGET"));
		PBasedTree t = server(ops, ops);
		assertEquals("Ops2 Night shift Ops2", t.getProperty("-1022") + " " + t.getProperty("-1023") + " " + ((PBased) t.getRootNode()).getProperty("-1022"));
		// After edit 2 the server reports no view of that id, so the next properties change fails.
		// The Error dialog then shows and the box keeps Ops2.
		edit(2, ops, null, null);
		// The Error answerer is started before the properties one, and each waits for its own
		// title.
		CompletableFuture<String> failed = answer("Error", "OK");
		answer("Properties of the view", "OK", "-1022", "Ops3");
		press("Properties");
		assertEquals("The operation failed: UPDATE_TOPOLOGY\nno view " + ops, failed.get());
		assertEquals("Ops2 Team", items("TARGET"));
	}

	@Test
	public void nv3AddThenRemoveItem() throws Exception
	{
		openTeam();
		click(tree("TARGET"), team, null);
		CompletableFuture<String> added = answer("New item", "OK", "-1022", "Disks");
		press("Add a child item");
		added.get();
		waitFor(() -> children(tree("TARGET"), root("TARGET")).equals("Disks"));
		assertEquals("Disks", serverChildren(team, team));
		String item = (String) ((PBased) tree("TARGET").getModel().getChild(root("TARGET"), 0)).getProperty("-1020");
		// TYPES is typed as space-separated words, and the server keeps them as an array under
		// -17005, so "DISK LVM" reads back as [DISK, LVM].
		CompletableFuture<String> edited = answer("Properties of the item", "OK", "-1022", "Volumes", "-1023", "All disks", "TYPES", "DISK LVM");
		click(tree("TARGET"), item, "Properties");
		edited.get();
		PBased kept = (PBased) server(team, item).getRootNode();
		assertEquals("Volumes All disks [DISK, LVM]", kept.getProperty("-1022") + " " + kept.getProperty("-1023") + " " + Arrays.toString((Object[]) kept.getProperty("-17005")));
		reopen();
		assertEquals("Volumes", children(tree("TARGET"), root("TARGET")));
		CompletableFuture<String> shown = answer("Properties of the item", "Cancel", "TYPES", "");
		click(tree("TARGET"), item, "Properties");
		assertEquals("DISK LVM", shown.get());
		CompletableFuture<String> confirmed = answer("Remove item", "Yes");
		press("Remove the item");
		assertEquals("Remove item Volumes?", confirmed.get());
		waitFor(() -> children(tree("TARGET"), root("TARGET")).equals(""));
		assertEquals("", serverChildren(team, team));
	}

	@Test
	public void nv4AttachSourceBranch() throws Exception
	{
		String into = edit(1, "", view(null, "Into", "STATEFUL", true), null);
		open(view("Physical", "Physical", "NAVIGATOR", false), view(into, "Into", "STATEFUL", true));
		expand(tree("SOURCE"), "UNIX");
		// Dropping UNIX on the root of Into attaches the branch with its children, and the
		// attached node is left expanded.
		drag("UNIX", into);
		waitFor(() -> children(tree("TARGET"), root("TARGET")).equals("UNIX Systems"));
		assertEquals("UNIX Systems", serverChildren(into, into));
		assertEquals("srv02 srv03", serverChildren(into, "UNIX"));
		assertTrue(ui(() -> tree("TARGET").isExpanded(path(tree("TARGET"), "UNIX", null))));
		// a drop on an inner node leaves the open branches open
		String drop = edit(1, "", view(null, "Drop", "STATEFUL", true), null);
		String a = edit(3, drop, view(null, "A", null, null), drop);
		// B lies under A, so A is expanded before the drop so that B can be reached.
		String b = edit(3, drop, view(null, "B", null, null), a);
		open(view(drop, "Drop", "STATEFUL", true), view("Physical", "Physical", "NAVIGATOR", false));
		expand(tree("TARGET"), a);
		expand(tree("SOURCE"), "Windows");
		drag("UNIX", b);
		waitFor(() -> children(tree("TARGET"), node(tree("TARGET"), b)).equals("UNIX Systems"));
		assertTrue(ui(() -> tree("TARGET").isExpanded(path(tree("TARGET"), a, null))));
	}

	@Test
	public void rulesNoEditableViewOffersOneAndFailuresAreReported() throws Exception
	{
		// The answer waits before open because the offer appears while the editor opens.
		CompletableFuture<String> offered = answer("Create a view", "No");
		open(view("Physical", "Physical", "NAVIGATOR", false));
		assertEquals("There is no view you can edit. Create one now?", offered.get());
		assertEquals("", items("TARGET"));
		// With no target view, Remove leaves the box empty.
		press("Remove the view");
		assertEquals("nothing to remove", "", items("TARGET"));
		openTeam();
		CompletableFuture<String> failed = answer("Error", "OK");
		// A second view named Team is refused with the server's message, and the target box stays
		// as it was.
		answer("New view", "OK", "-1022", "Team");
		press("Create a view");
		assertEquals("The operation failed: A view of that name exists already.\n", failed.get());
		assertEquals("Team", items("TARGET"));
		String gone = edit(1, "", view(null, "Gone", "STATEFUL", true), null);
		open(view(gone, "Gone", "STATEFUL", true), view("Physical", "Physical", "NAVIGATOR", false));
		// The view is removed on the server first, so the drag onto it fails with ATTACH_BRANCH.
		edit(2, gone, null, null);
		failed = answer("Error", "OK");
		drag("UNIX", gone);
		assertEquals("The operation failed: ATTACH_BRANCH\nno view " + gone, failed.get());
	}
}
