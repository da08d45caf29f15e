/*
 * Exercises TableAdapter views over PBasedTable models: cell rendering, sorting by header clicks
 * kept in the view state, threshold colours and scroll arrows, locked columns, row headers and
 * link anchors, selection events, column functions, popup edits, printing and predicate editing.
 * The helpers build columns, small tables and threshold marks. show() puts an adapter over a table
 * in a laid-out 400 by 120 scroll pane, and click() feeds mouse events straight to the adapter's
 * own listeners. Several tests build a second adapter over the first one's state to check that
 * sorts, widths, column order and threshold sorts are restored from it.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.*;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.model.Link;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedArray;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workspace;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.MultiLabel;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import ilog.views.util.print.IlvPrintableDocument;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.JTableHeader;
import org.junit.Test;

import stubs.server.StandIn;

public class TableAdapterTest
{
	/**
	 * Builds a column attribute with id, title and type code; sample uses 4 for text and 2 for
	 * numbers, and type 2 also gets -16011 set to 1.
	 */
	static Attribute column(String id, String title, int type)
	{
		Attribute a = new Attribute();
		a.putProperty("-1020", id);
		a.putProperty("-1022", title);
		a.putProperty("-16005", new Integer(type));
		if (type == 2)
			a.putProperty("-16011", new Integer(1));
		return a;
	}

	/** name (text), value (number, scale 2), rows given as name/value pairs */
	static PBasedTable sample(Object... cells)
	{
		PBasedTable t = new PBasedTable("T", "REPORT", "Sample");
		t.addColumn(column("T.NAME", "Name", 4));
		Attribute v = column("T.VALUE", "Value", 2);
		// -16007 = 2 is the value column's scale: the Integer 1234 displays as "12.34" and 5 as
		// "0.05".
		v.putProperty("-16007", new Integer(2));
		t.addColumn(v);
		// Cells are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last pair.
		for (int i = 0; i < cells.length; i += 2)
			t.add(new Object[] {cells[i], cells[i + 1]});
		return t;
	}

	static TableAdapter show(PBasedTable t, PBasedModel state, boolean editable) throws Exception
	{
		// editable picks the editing subclass that the menu, selection and function tests need;
		// otherwise the adapter comes from the factory.
		TableAdapter a = editable ? new BasicEditTableAdapter() : TableAdapter.make();
		a.initialize(state);
		a.setModel(t);
		// The scroll pane is laid out by hand so header and cell rectangles have real bounds for
		// hit tests, and so only the first few rows of a long table fit in the viewport.
		a.getScrollPane().setSize(400, 120);
		a.getScrollPane().doLayout();
		a.getScrollPane().getViewport().doLayout();
		return a;
	}

	static String text(JTable table, int row, int col)
	{
		// Goes through prepareRenderer, so the text is what the renderer shows after formatting
		// rather than the raw model value; the renderer is taken to be a JLabel.
		Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
		return ((JLabel) c).getText();
	}

	static void click(Component c, int id, int x, int y, int button)
	{
		// popupTrigger is true only for the right button. The event goes straight to the
		// listeners, skipping those whose class is in javax.swing, so only the adapter's own
		// handlers react; any id other than pressed or released is delivered as a click.
		MouseEvent e = new MouseEvent(c, id, 0, 0, x, y, 1, button == MouseEvent.BUTTON3, button);
		for (MouseListener l : c.getMouseListeners())
			if (l.getClass().getName().startsWith("javax.swing"))
				continue;
			else if (id == MouseEvent.MOUSE_PRESSED)
				l.mousePressed(e);
			else if (id == MouseEvent.MOUSE_RELEASED)
				l.mouseReleased(e);
			else
				l.mouseClicked(e);
	}

	@Test
	public void showsColumnsHeadersAlignmentAndCellText() throws Exception
	{
		// Row 0 is "b" with 1234, shown as "12.34"; rows keep the model's order, since no sort is
		// applied.
		TableAdapter a = show(sample("b", new Integer(1234), "a", new Integer(5)), new PBasedModel("V", "VIEW", "View"), false);
		JTable table = a.getMainTable();
		assertEquals(2, table.getColumnCount());
		assertEquals(2, table.getRowCount());
		// The header renderer shows the title and gives the column id as its tooltip.
		MultiLabel h = (MultiLabel) table.getColumnModel().getColumn(1).getHeaderRenderer();
		assertEquals("Value", h.getText());
		assertEquals("T.VALUE", h.getToolTipText());
		assertEquals("12.34", text(table, 0, 1));
		// Number cells are right-aligned and text cells left-aligned.
		assertEquals(SwingConstants.RIGHT, ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getHorizontalAlignment());
		assertEquals(SwingConstants.LEFT, ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getHorizontalAlignment());
		assertEquals("b", text(table, 0, 0));
	}

	static Object stateOf(PBasedModel state, String key)
	{
		// The adapter keeps its view settings in a PropertySet stored under -4050 in the state;
		// this reads one of them.
		return ((PropertySet) state.getProperty("-4050")).getProperty(key);
	}

	static String names(JTable table)
	{
		// Concatenates the column-0 values in view order, so a null cell adds the text "null", as
		// in "null13x".
		String s = "";
		for (int i = 0; i < table.getRowCount(); i++)
			s += table.getValueAt(i, 0);
		return s;
	}

	@Test
	public void headerClicksCycleTheSortAndTheStateKeepsIt() throws Exception
	{
		PBasedModel state = new PBasedModel("V", "VIEW", "View");
		PBasedTable t = sample("b", new Integer(20), "c", new Integer(5), "a", new Integer(10));
		TableAdapter a = show(t, state, false);
		JTableHeader header = a.getMainTable().getTableHeader();
		// Centre of the Value column's header.
		int x = header.getHeaderRect(1).x + header.getHeaderRect(1).width / 2;
		// Values b=20, c=5, a=10: click 1 sorts ascending ("cab"), click 2 descending ("bac"), and
		// click 3 returns to model order ("bca").
		String[] order = {"cab", "bac", "bca"};
		for (int i = 0; i < 3; i++)
		{
			click(header, MouseEvent.MOUSE_CLICKED, x, 5, MouseEvent.BUTTON1);
			assertEquals(order[i], names(a.getMainTable()));
		}
		// Two more clicks go round again to descending, so the saved SortFilter has sequence 2 on
		// T.VALUE.
		click(header, MouseEvent.MOUSE_CLICKED, x, 5, MouseEvent.BUTTON1);
		click(header, MouseEvent.MOUSE_CLICKED, x, 5, MouseEvent.BUTTON1);
		SortFilter f = (SortFilter) ((PropertySet) stateOf(state, "-4059E")).getProperty("SORTFILTER");
		assertEquals("T.VALUE", f.getId());
		assertEquals(2, f.getSequence());
		// A second adapter over the same state, given the table after updateComponentFromState,
		// shows the saved descending order.
		TableAdapter b = TableAdapter.make();
		b.initialize(state);
		b.updateComponentFromState();
		b.setModel(t);
		assertEquals("bac", names(b.getMainTable()));
	}

	static PBasedTable rows(int n)
	{
		// An empty sample, then n rows named r0, r1, ... with value i.
		PBasedTable t = sample();
		for (int i = 0; i < n; i++)
			t.add(new Object[] {"r" + i, new Integer(i)});
		return t;
	}

	static void mark(PBasedTable t, int row, String column, int severity)
	{
		// A fresh list replaces any marks the row had: one pair of column id with a pair of
		// severity and message, stored on the row under -1030.
		Array marks = new Array();
		marks.pushBack(new Pair(column, new Pair(new Integer(severity), "too high")));
		((PBasedArray) t.getRow(row)).putProperty("-1030", marks);
	}

	@Test
	public void thresholdColoursCellHeaderAndArrowsAndTheArrowJumpsToIt() throws Exception
	{
		// With 30 rows and a 120-pixel viewport, row 25 starts out of view below.
		PBasedTable t = rows(30);
		mark(t, 25, "T.VALUE", 90);
		TableAdapter a = show(t, new PBasedModel("V", "VIEW", "View"), false);
		JTable table = a.getMainTable();
		// The colour ThresholdMap gives severity 90 is what the marked cell, the header and the
		// arrows are checked against.
		Color critical = ThresholdMap.getThreshold(90).color();
		JLabel cell = (JLabel) table.prepareRenderer(table.getCellRenderer(25, 1), 25, 1);
		assertEquals(critical, cell.getBackground());
		assertEquals("too high", cell.getToolTipText());
		assertNotEquals(critical, table.prepareRenderer(table.getCellRenderer(24, 1), 24, 1).getBackground());
		// The marked column's header carries a glyph whose data is "*THRESH*".
		AugmentedImageIcon glyph = (AugmentedImageIcon) ((MultiLabel) table.getColumnModel().getColumn(1).getHeaderRenderer()).getIcon();
		assertEquals("*THRESH*", glyph.getData());
		JViewport vp = a.getScrollPane().getViewport();
		// The viewport change is fed to the adapter by hand, since no scroll has happened.
		a.stateChanged(new ChangeEvent(vp));
		JScrollBar bar = a.getScrollPane().getVerticalScrollBar();
		for (Component c : bar.getComponents())
			if (c instanceof BasicArrowButton)
			{
				BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				c.setSize(16, 16);
				c.paint(img.createGraphics());
				boolean coloured = false;
				// Checks all 256 pixels of the 16 by 16 arrow for the critical colour.
				for (int p = 0; p < 256; p++)
					coloured |= img.getRGB(p % 16, p / 16) == critical.getRGB();
				// Only the south arrow, pointing towards the off-screen row 25, is coloured.
				boolean south = ((BasicArrowButton) c).getDirection() == SwingConstants.SOUTH;
				assertEquals("arrow coloured", south, coloured);
				// The arrow button is its own mouse listener; pressing the south one scrolls until
				// row 25 lies in the view rectangle.
				for (MouseListener l : c.getMouseListeners())
					if (l == c && south)
						l.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, 1));
			}
		assertTrue(vp.getViewRect().contains(table.getCellRect(25, 1, false)));
		JTableHeader header = table.getTableHeader();
		for (int i = 0; i < 2; i++)
		{
			Rectangle r = header.getHeaderRect(1);
			int w = ((MultiLabel) table.getColumnModel().getColumn(1).getHeaderRenderer()).getPreferredSize().width;
			// Clicks 2 pixels inside the left edge of the header label's preferred width, centred
			// in the header. This sorts by threshold: r25 goes first on the first click and last
			// (row 29) on the second.
			click(header, MouseEvent.MOUSE_CLICKED, r.x + (r.width - w) / 2 + 2, r.height / 2, MouseEvent.BUTTON1);
			assertEquals("click " + i, "r25", table.getValueAt(i == 0 ? 0 : 29, 0));
		}
		// The other rows keep their model order, so r0 is back on top.
		assertEquals("r0", table.getValueAt(0, 0));
		// A new adapter over a's state restores the threshold sort.
		TableAdapter b = TableAdapter.make();
		b.initialize(a.getState());
		b.updateComponentFromState();
		b.setModel(t);
		assertEquals("the saved threshold sort restored", "r25", b.getMainTable().getValueAt(29, 0));
		// Sorting and the threshold glyph leave the model at its two columns.
		assertEquals(2, t.getColumnCount());
	}

	static PBasedModel stateWith(String key, Object value)
	{
		PBasedModel state = new PBasedModel("V", "VIEW", "View");
		PropertySet ui = new PropertySet();
		ui.putProperty(key, value);
		state.putProperty("-4050", ui);
		return state;
	}

	@Test
	public void lockedColumnFromTheStateMovesToTheLockedTable() throws Exception
	{
		PBasedTable t = sample("b", new Integer(20), "c", new Integer(5));
		// -4059D naming T.NAME moves that column from the main table into the locked table, while
		// the model keeps both columns.
		TableAdapter a = show(t, stateWith("-4059D", "T.NAME"), false);
		JTable locked = a.getLockedTable();
		assertEquals(1, a.getLockedColumnCount());
		assertEquals("T.NAME", locked.getColumnModel().getColumn(0).getIdentifier());
		assertEquals("c", locked.getValueAt(1, 0));
		assertEquals(1, a.getMainTable().getColumnCount());
		assertEquals("T.VALUE", a.getMainTable().getColumnModel().getColumn(0).getIdentifier());
		// The remaining main column still formats by scale: 5 shows as "0.05".
		assertEquals("0.05", text(a.getMainTable(), 1, 0));
		assertEquals(2, t.getColumnCount());
		// getSplitTableColumn gives a pair whose first is the table now holding the column.
		assertSame(locked, a.getSplitTableColumn("T.NAME").first);
	}

	@Test
	public void rowHeadersNumberedOrWithText() throws Exception
	{
		TableAdapter a = show(sample("b", new Integer(20), "c", new Integer(5)), new PBasedModel("V", "VIEW", "View"), false);
		// Numbered headers count from 1, so row 0 shows "1".
		a.setRowHeader(a.getScrollPane(), TableAdapter.NUMBERED_HEADER, false);
		JTable h = a.getLockedTable();
		assertEquals("1", text(h, 0, 0));
		assertEquals("2", text(h, 1, 0));
		// Text and tooltip set on the row header outlive the switch to a blank header, where rows
		// without text show empty.
		a.setRowHeaderText(1, "second");
		a.setRowHeaderToolTipText("a row");
		a.setRowHeader(a.getScrollPane(), TableAdapter.BLANK_HEADER, false);
		h = a.getLockedTable();
		assertEquals("", text(h, 0, 0));
		assertEquals("second", text(h, 1, 0));
		assertEquals("a row", ((JLabel) h.prepareRenderer(h.getCellRenderer(1, 0), 1, 0)).getToolTipText());
		// Setting row 4 before row 2 pads the header list, and the padded row 3 has no text of its
		// own.
		a.setRowHeaderText(4, "fifth");
		a.setRowHeaderText(2, "third");
		assertNull("a padded row keeps its own header", a.getRowHeaderText(3));

		// link anchors: the workspace's links under their ids, one unavailable (-1034 false)
		Workspace ws = new Workspace();
		Link up = new Link(), down = new Link();
		up.putProperty("-1022", "Details");
		down.putProperty("-1022", "Gone");
		down.putProperty("-1034", Boolean.FALSE);
		ws.putProperty("L1", up);
		ws.putProperty("L2", down);
		PropertySet anchor = new PropertySet();
		anchor.putProperty("-3010", Boolean.TRUE);
		anchor.putProperty("-10108", "L1");
		// The anchor is stored in the view state under TBLROW; -10108 holds the workspace key of
		// the link, whose title appears in the tooltip.
		PBasedModel state = new PBasedModel("V", "VIEW", "View");
		state.putProperty("TBLROW", anchor);
		PBasedTable t = sample("b", new Integer(20), "c", new Integer(5));
		a = show(t, state, false);
		// setModel runs again after setWorkspace, so the anchors are resolved against the links
		// the workspace holds.
		a.setWorkspace(ws);
		a.setModel(t);
		h = a.getLockedTable();
		JLabel r = (JLabel) h.prepareRenderer(h.getCellRenderer(1, 0), 1, 0);
		assertEquals("Click to follow the link Details", r.getToolTipText());
		assertTrue(r.isEnabled());
		// Pointing the anchor at L2, whose -1034 is false, disables the row header and changes its
		// tooltip once the model is set again.
		anchor.putProperty("-10108", "L2");
		anchor.putProperty("-3011", Boolean.FALSE);
		a.setModel(t);
		h = a.getLockedTable();
		r = (JLabel) h.prepareRenderer(h.getCellRenderer(1, 0), 1, 0);
		assertFalse("an unavailable link's row is disabled", r.isEnabled());
		assertEquals("The target of this link is not available", r.getToolTipText());
	}

	/** A server report's columns moved and widened, then a header click: it sorts, and a new view over the state restores them. */
	@Test
	public void savedWidthAndOrderOfAServerReportAreRestoredAndAHeaderClickSorts() throws Exception
	{
		// StandIn serves the REPORT request for AGENTS; stopping it in finally keeps a failure
		// from leaving it running.
		StandIn server = new StandIn();
		try
		{
			PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS");
			r.execute();
			PBasedTable t = (PBasedTable) r.getResult();
			PBasedModel state = new PBasedModel("V", "VIEW", "View");
			TableAdapter a = show(t, state, false);
			// Waiting for an empty task on the event thread lets events queued by show() run
			// before the columns are changed.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
			a.getMainTable().getColumnModel().getColumn(0).setWidth(150);
			// Column 0 is widened to 150, then column 4 moves to the front, pushing the widened
			// column to position 1.
			a.getMainTable().getColumnModel().moveColumn(4, 0);
			JTableHeader header = a.getMainTable().getTableHeader();
			// Clicking the new first column sorts it ascending: 0 comes first and 66 last of the
			// 14 rows.
			click(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(0).width / 2, 5, MouseEvent.BUTTON1);
			assertEquals(Integer.valueOf(0), a.getMainTable().getValueAt(0, 0));
			assertEquals(Integer.valueOf(66), a.getMainTable().getValueAt(13, 0));
			// A second view over the same state brings back AGENTS.CPU first and the 150-pixel
			// width in second place.
			TableAdapter b = show(t, state, false);
			assertEquals(14, b.getMainTable().getRowCount());
			assertEquals("AGENTS.CPU", b.getMainTable().getColumnModel().getColumn(0).getIdentifier());
			assertEquals(150, b.getMainTable().getColumnModel().getColumn(1).getWidth());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void rowAndColumnHeaderPressesFireSelectionsOfTheirKind() throws Exception
	{
		PBasedTable t = sample("b", new Integer(20), "c", new Integer(5));
		TableAdapter a = show(t, new PBasedModel("V", "VIEW", "View"), true);
		// true makes the numbered row header respond to presses, here on the editing adapter.
		a.setRowHeader(a.getScrollPane(), TableAdapter.NUMBERED_HEADER, true);
		final int[] got = {-1, -1};
		a.addTableSelectionListener(new TableSelectionListener()
		{
			public void rowOrColumnSelected(TableSelectionEvent e)
			{
				got[0] = e.getKind();
				got[1] = e.getSelection();
			}
		});
		JTable h = a.getLockedTable();
		// Pressing 2 pixels into the second header row fires kind 0 with selection 1 and selects
		// main-table row 1.
		click(h, MouseEvent.MOUSE_PRESSED, 2, h.getRowHeight() + 2, MouseEvent.BUTTON1);
		assertArrayEquals(new int[] {0, 1}, got);
		assertEquals(1, a.getMainTable().getSelectedRow());
		a.enableColumnSelection();
		JTableHeader header = a.getMainTable().getTableHeader();
		// After enableColumnSelection, a header press on view column 1 fires kind 1 with selection
		// 1.
		click(header, MouseEvent.MOUSE_PRESSED, header.getHeaderRect(1).x + 2, 5, MouseEvent.BUTTON1);
		assertArrayEquals("a column after a row", new int[] {1, 1}, got);
		final Object[] attr = {null};
		a.addAttributeSelectionListener(new AttributeSelectionListener()
		{
			public void attributeSelected(AttributeSelectionEvent e)
			{
				attr[0] = e.getAttribute().getProperty("-1020");
			}
		});
		// Swapping the view columns puts T.NAME at view position 1, so the event reports the
		// attribute of the column under the press.
		a.getMainTable().getColumnModel().moveColumn(1, 0);
		click(header, MouseEvent.MOUSE_PRESSED, header.getHeaderRect(1).x + 2, 5, MouseEvent.BUTTON1);
		assertEquals("the attribute of the column pressed", "T.NAME", attr[0]);

		a.setWorkspace(new Workspace());
		a.registerComponentListeners();
		JTable main = a.getMainTable();
		// A release over row 1 sets -4302 to TBLROW and cursors the row index, here Integer 1.
		click(main, MouseEvent.MOUSE_RELEASED, 2, main.getRowHeight() + 2, MouseEvent.BUTTON1);
		assertEquals("TBLROW", a.getProperty("-4302"));
		assertTrue(a.isCursoredObject(new Integer(1)));
		// With two rows, y = 2 * rowHeight + 2 lies below them, so -4302 becomes OTHER and the row
		// cursor is cleared.
		click(main, MouseEvent.MOUSE_RELEASED, 2, main.getRowHeight() * 2 + 2, MouseEvent.BUTTON1);
		assertEquals("below the rows, the view", "OTHER", a.getProperty("-4302"));
		assertFalse(a.isCursoredObject(new Integer(1)));
	}

	/** The edit table's column functions: the function set for a column is its header glyph, kept when the headers are adorned again; the header still answers the mouse, its listener added once; another column takes the same function; the same choice again clears it. */
	@Test
	public void functionChosenForAColumnShowsInItsHeaderAndClears() throws Exception
	{
		PBasedTable t = sample("b", new Integer(20));
		TableAdapter a = show(t, new PBasedModel("V", "VIEW", "View"), true);
		AbstractFunctor max = FunctorMgr.getManager().getFunctor("MAX");
		a.setFunction(max, 1);
		a.setModel(t);
		MultiLabel h = (MultiLabel) a.getMainTable().getColumnModel().getColumn(1).getHeaderRenderer();
		assertSame(max.getSmallIcon().getImage(), ((AugmentedImageIcon) h.getIcon()).getImage());
		JTableHeader header = a.getMainTable().getTableHeader();
		// The header's motion listeners are driven by hand over column 1; the test only needs them
		// to run without error.
		MouseEvent move = new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, header.getHeaderRect(1).x + 2, 5, 0, false);
		for (MouseMotionListener l : header.getMouseMotionListeners())
			l.mouseMoved(move);
		int added = 0;
		// Counts columnsFunctionsMouseListener among the header's listeners after show() and the
		// second setModel.
		for (MouseListener l : header.getMouseListeners())
			added += l == a.columnFunctionsMouseListener ? 1 : 0;
		assertEquals("once after two models", 1, added);
		a.setFunction(max, 0);
		assertSame("and on another column", max.getSmallIcon().getImage(), a.getHeaderGlyph("T.NAME"));
		a.setFunction(max, 1);
		assertNull(a.getHeaderGlyph("T.VALUE"));
	}

	/** Presses the cell (a row header in the locked table), opens the menu there and takes the action. */
	static void menu(TableAdapter a, JTable t, int row, int col, int action)
	{
		// Presses the cell so it is selected, then builds the popup from a right press at the same
		// point before the action number is performed.
		Rectangle r = t.getCellRect(row, col, false);
		click(t, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2, MouseEvent.BUTTON1);
		a.buildPopup(new MenuDefinition(), new ActionDispatcher(a),
			new AdapterInputEvent(a, new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3)));
		a.actionPerformed(new ActionAdapterEvent(new ActionAdapter(null, action, null), action));
	}

	static void rowMenu(TableAdapter a, int row, int action)
	{
		menu(a, a.getLockedTable(), row, 0, action);
	}

	@Test
	public void insertCopyPasteAndDeleteRowsAndCutCopyPasteCellsFromTheMenu() throws Exception
	{
		PBasedTable t = sample("b", new Integer(20), "c", new Integer(5), "a", new Integer(10));
		TableAdapter a = show(t, new PBasedModel("V", "VIEW", "View"), true);
		a.setRowHeader(a.getScrollPane(), TableAdapter.NUMBERED_HEADER, true);
		// Traced on names b, c, a: 103 on row 1 leaves four rows, an empty name at row 1 and a
		// fourth row header; 101 on row 2, then 102 on row 1, puts c there ("bcca"); 104 on row 0
		// drops b.
		rowMenu(a, 1, 103);
		assertEquals(4, a.getMainTable().getRowCount());
		assertEquals("", t.getCell(1, 0));
		assertEquals("4", text(a.getLockedTable(), 3, 0));
		rowMenu(a, 2, 101);
		rowMenu(a, 1, 102);
		assertEquals("bcca", names(a.getMainTable()));
		rowMenu(a, 0, 104);
		assertEquals("cca", names(a.getMainTable()));
		assertEquals(3, a.getLockedTable().getRowCount());
		// Cell menu on names c, c, a: 101 on row 2, then 102 on row 0, puts a on top; 100 on row 1
		// empties its name ("aa"), and 102 on row 2 then puts that c there ("ac").
		menu(a, a.getMainTable(), 2, 0, 101);
		menu(a, a.getMainTable(), 0, 0, 102);
		menu(a, a.getMainTable(), 1, 0, 100);
		assertEquals("aa", names(a.getMainTable()));
		menu(a, a.getMainTable(), 2, 0, 102);
		assertEquals("ac", names(a.getMainTable()));
	}

	@Test
	public void printableDocumentHasAPagePerPartWithFooters() throws Exception
	{
		TableAdapter a = show(rows(60), new PBasedModel("V", "VIEW", "View"), false);
		// Both columns widened to 300 together exceed the 468-point imageable width of the default
		// PageFormat.
		for (int i = 0; i < 2; i++)
			a.getMainTable().getColumnModel().getColumn(i).setWidth(300);
		PageFormat pf = new PageFormat();
		IlvPrintableDocument doc = a.createPrintableDocument(a.getMainTable(), pf);
		// Sixty rows at that width make four pages.
		assertEquals(4, doc.getNumberOfPages());
		// The header's height is taken as the height of the footer band.
		double footerHeight = doc.getHeader().getHeight();
		for (int page = 0; page < 4; page++)
		{
			BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.black);
			doc.getPrintable(page).print(g, pf, page);
			boolean inked = false;
			int bottom = (int) (pf.getImageableY() + pf.getImageableHeight());
			// Scans the band just above the bottom of the imageable area, x from 72 to 299, for
			// any non-white pixel.
			for (int y = bottom - (int) footerHeight + 1; y < bottom; y++)
				for (int x = 72; x < 300; x++)
					inked |= img.getRGB(x, y) != Color.white.getRGB();
			assertTrue("footer on page " + page, inked);
		}
		// A state with a null title still prints its single page.
		a = show(rows(3), new PBasedModel("U", "VIEW", null), false);
		doc = a.createPrintableDocument(a.getMainTable(), pf);
		assertEquals(1, doc.getNumberOfPages());
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, doc.getPrintable(0).print(img.createGraphics(), pf, 0));
	}

	@Test
	public void editingAPredicateCellGivesThePredicateItsNewValueOrMarksTheError() throws Exception
	{
		PBasedTable t = new PBasedTable("F", "FORMULA", "Formula");
		Attribute v = column("T.VALUE", "Value", 2);
		t.addColumn(v);
		t.add(new Object[] {""});
		// The editor is driven through a plain JTable over an editable TableModelAdapter rather
		// than through a TableAdapter.
		TableModelAdapter m = new TableModelAdapter(t);
		m.setEditable(true);
		JTable table = new JTable(m);
		PredicateCellEditor ed = new PredicateCellEditor(table, v, false, false);
		table.getColumnModel().getColumn(0).setCellEditor(ed);
		assertTrue(table.editCellAt(0, 0));
		((JTextField) ((PredicateCellComposite) table.getEditorComponent()).getComponent(2)).setText("42");
		assertTrue(ed.stopCellEditing());
		// The cell now holds an ExpressionPredicate with value "42" and SQL "VALUE(#T.VALUE) =
		// 42".
		ExpressionPredicate p = (ExpressionPredicate) t.getCell(0, 0);
		assertEquals("42", p.value());
		assertEquals("VALUE(#T.VALUE) = 42", p.SQL());
		// a value naming a column keeps, in the cell, its form with the name turned into the id
		v.putProperty("-16005", new Integer(4));
		assertTrue(table.editCellAt(0, 0));
		((JTextField) ((PredicateCellComposite) table.getEditorComponent()).getComponent(2)).setText("#Value");
		assertTrue(ed.stopCellEditing());
		assertEquals("VALUE(#T.VALUE) = #T.VALUE", ((ExpressionPredicate) t.getCell(0, 0)).formSQL());
		v.putProperty("-16005", new Integer(2));
		PropertySet type = new PropertySet();
		type.putProperty("TYPE", "Integer");
		// With -16016A giving TYPE Integer on a number column, "4x" is rejected: editing does not
		// stop, and the model adapter records a threshold of severity 90 on row 0 of T.VALUE.
		v.putProperty("-16016A", type);
		assertTrue(table.editCellAt(0, 0));
		((JTextField) ((PredicateCellComposite) table.getEditorComponent()).getComponent(2)).setText("4x");
		assertFalse(ed.stopCellEditing());
		assertEquals(new Integer(90), ((Pair) m.getThresholdProperty(0, "T.VALUE").second).first);
	}

	@Test
	public void sortRulesRowRangesUnknownSavedColumnsAndFirstRightClick() throws Exception
	{
		PBasedTable t = new PBasedTable();
		t.addColumn(column("T.K", "K", 4));
		// Mixed keys: a String, two Integers and a null. Ascending puts null first, then the
		// numbers, then the string ("null13x"), and the second click reverses that.
		Object[] keys = {"x", new Integer(3), null, new Integer(1)};
		for (int i = 0; i < keys.length; i++)
			t.add(new Object[] {keys[i]});
		TableAdapter k = show(t, new PBasedModel("V", "VIEW", "View"), false);
		JTableHeader header = k.getMainTable().getTableHeader();
		for (int seq = 1; seq <= 2; seq++)
		{
			click(header, MouseEvent.MOUSE_CLICKED, header.getHeaderRect(0).width / 2, 5, MouseEvent.BUTTON1);
			assertEquals(seq == 1 ? "null13x" : "x31null", names(k.getMainTable()));
		}
		PBasedTable r = rows(5);
		mark(r, 4, "T.NAME", 50);
		TableAdapter a = show(r, new PBasedModel("V", "VIEW", "View"), false);
		// The row-4 mark of severity 50 on T.NAME is found with an end row of 99, past the five
		// rows.
		assertEquals(ThresholdMap.getThreshold(50), TableAdapter.getMostSevereState(a.getMainTable(), 0, -1, 2, 99));
		// Removing a row that does not exist returns -1 and leaves all five rows.
		assertEquals(-1, a.removeRow(99));
		assertEquals(5, a.getMainTable().getRowCount());
		MenuDefinition menu = new MenuDefinition();
		// The first right press at (2,2), with no earlier selection, still fills the menu.
		a.buildPopup(menu, new ActionDispatcher(a),
			new AdapterInputEvent(a, new MouseEvent(a.getMainTable(), MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true, MouseEvent.BUTTON3)));
		assertFalse(menu.isEmpty());
		Array order = new Array();
		order.pushBack("T.GONE");
		order.pushBack("T.VALUE");
		order.pushBack("T.NAME");
		// A saved order starting with an unknown T.GONE is applied without it, so T.VALUE comes
		// first.
		a = show(r, stateWith("-4059B", order), false);
		assertEquals("T.VALUE", a.getMainTable().getColumnModel().getColumn(0).getIdentifier());
	}
}
