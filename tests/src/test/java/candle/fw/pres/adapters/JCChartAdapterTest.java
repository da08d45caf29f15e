/*
 * Drives a JCChartAdapter over a three-row table and a view state of string-keyed properties, and
 * checks what ends up in the JClass chart it builds. The constructor fills the state with a
 * request property set, boolean flags and integer settings, and fills the table with name, CPU and
 * memory columns. show() then builds a fresh adapter, resolves the header title from the state,
 * registers listeners, hands it the table, and leaves chart and view for the assertions. Several
 * tests change the state after show() without calling the adapter again and expect the chart to
 * follow. Chart-type checks compare rendered pixels rather than reading the type back.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.Workspace;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCDataIndex;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLabel;
import org.junit.Test;

public class JCChartAdapterTest
{
	/**
	 * JUnit builds a new instance for each test method, so edits a test makes to these fields
	 * never reach another test.
	 */
	private final PBasedModel state = new PBasedModel();
	private final PropertySet request = new PropertySet();
	private final PBasedTable table = new PBasedTable();
	private JCChartAdapter adapter;
	private JCChart chart;
	private ChartDataView view;

	public JCChartAdapterTest()
	{
		// The request names Q1.NAME in one entry and lists the two series column ids in another;
		// noRequestColumnsGiveAnEmptyChart empties the second to get a chart with no series.
		request.putProperty("-4052", "Q1.NAME");
		request.putProperty("-4057", new String[] { "Q1.CPU", "Q1.MEM" });
		state.putProperty("-4050", request);
		// Each flag starts false; headerLegendAndAxesFollowTheStateLive turns some of them on
		// before show().
		String[] flags = { "-4203", "-4204", "-4209", "-4214", "-4215", "-4221", "-4222", "-4223", "-4233", "-4243" };
		for (int i = 0; i < flags.length; i++)
			state.putProperty(flags[i], Boolean.FALSE);
		// Read as pairs: each even position holds a key number, stored with a leading minus sign,
		// and the next position holds its value, so 4201, 0 becomes the entry "-4201" = 0.
		int[] ints = { 4201, 0, 4207, 16, 4208, 1, 4212, 12, 4213, 0, 4216, 0, 4218, 10, 4219, 0, 4226, 10, 4227, 0, 4228, 1,
			4230, 10, 4231, 0, 4232, 1, 4236, 10, 4237, 0, 4238, 2, 4240, 10, 4241, 0, 4242, 1 };
		for (int i = 0; i < ints.length; i += 2)
			state.putProperty("-" + ints[i], Integer.valueOf(ints[i + 1]));
		// Pairs of column id and title; the titles become series labels, as "Memory" for Q1.MEM.
		String[] columns = { "Q1.NAME", "Name", "Q1.CPU", "CPU", "Q1.MEM", "Memory" };
		for (int i = 0; i < columns.length; i += 2)
		{
			Attribute a = new Attribute();
			a.putProperty("-1020", columns[i]);
			a.putProperty("-1022", columns[i + 1]);
			table.addColumn(a);
		}
		((Attribute) table.getColumn(2)).putProperty("-16007", Integer.valueOf(1));
		// Memory cells are Strings and CPU cells are Integers, so the series must read both forms
		// as numbers.
		table.add(new Object[] { "alpha", Integer.valueOf(12), "400" });
		table.add(new Object[] { "beta", Integer.valueOf(55), "200" });
		table.add(new Object[] { "gamma", Integer.valueOf(30), "755" });
	}

	/**
	 * Builds a new adapter on each call, so a test may change the state and call it again for a
	 * fresh chart. The "$site$" title is set before "site" goes into the state, and
	 * updateComponentFromState runs after both, giving the header "Load at Berlin".
	 */
	private void show() throws Exception
	{
		adapter = new JCChartAdapter();
		adapter.initialize(state);
		adapter.putProperty("-1022", "Load at $site$");
		state.putProperty("site", "Berlin");
		adapter.updateComponentFromState();
		adapter.registerComponentListeners();
		adapter.setModel(table);
		chart = (JCChart) adapter.getComponent();
		// Data view 0 holds the series the adapter built from the table.
		view = chart.getDataView(0);
	}

	@Test
	public void columnsBecomeSeriesAndTypesMapToTheChartTypes() throws Exception
	{
		show();
		// Only the two listed columns become series; Q1.NAME does not.
		assertEquals(2, view.getNumSeries());
		assertEquals("Memory", view.getSeries(1).getLabel());
		// Three rows give points 0 to 2.
		assertEquals(2, view.getSeries(1).getLastPoint());
		assertEquals(75.5, view.getSeries(1).getY(2), 0);
		assertEquals(55, view.getSeries(0).getY(1), 0);
		// Index t is the adapter's chart type and the entry is the library type it must draw: 0
		// and 2 both draw as bar (9), 1 as stacked bar (10), 3 as pie (11), 4 as line (0) and 5 as
		// area (8).
		int[] types = { 9, 10, 9, 11, 0, 8 };
		for (int t = 0; t < types.length; t++)
		{
			assertTrue(adapter.setChartType(t));
			assertTrue("type " + t, drawnAs(types[t]));
		}
		// 6 is rejected and the type stays at 5, the last one the loop set.
		assertFalse(adapter.setChartType(6));
		assertEquals(5, adapter.getChartType());
	}

	@Test
	public void noRequestColumnsGiveAnEmptyChart() throws Exception
	{
		// An empty series list yields no series, and the adapter leaves the request holding a
		// single empty string in its place.
		request.putProperty("-4057", new String[0]);
		show();
		assertEquals(0, view.getNumSeries());
		assertArrayEquals(new String[] { "" }, (String[]) request.getProperty("-4057"));
		// With the whole request removed, the chart still builds, again with no series.
		state.removeProperty("-4050");
		show();
		assertEquals("no request criteria", 0, view.getNumSeries());
	}

	@Test
	public void headerLegendAndAxesFollowTheStateLive() throws Exception
	{
		// These changes come before show(), so they shape the first chart.
		state.putProperty("-4203", Boolean.TRUE);
		state.putProperty("-4204", Boolean.TRUE);
		state.putProperty("-4214", Boolean.TRUE);
		state.putProperty("-4215", Boolean.TRUE);
		state.putProperty("-4216", Integer.valueOf(2));
		state.putProperty("-4243", Boolean.TRUE);
		// no footer settings: the footer's defaults
		state.removeProperty("-4209");
		state.removeProperty("-4212");
		state.removeProperty("-4213");
		show();
		assertFalse(chart.getFooter().isVisible());
		JLabel header = (JLabel) chart.getHeader();
		assertEquals("Load at Berlin", header.getText());
		assertTrue(header.isVisible());
		assertSame(ChartConstants.HEADER_BORDER_TYPE, header.getBorder());
		assertEquals(16, header.getFont().getSize());
		assertTrue(chart.getLegend().isVisible());
		// -4216 = 2 gives legend anchor 16 here; setting it to 4 below gives anchor 2.
		assertEquals(16, chart.getLegend().getAnchor());
		assertSame(ChartConstants.LEGEND_BORDER_TYPE, chart.getLegend().getBorder());
		assertTrue(view.isInverted());

		// From here the state changes with no further adapter call, and each assertion below
		// expects the live chart to have followed.
		state.putProperty("-4204", Boolean.FALSE);
		state.putProperty("-4214", Boolean.FALSE);
		state.putProperty("-4216", Integer.valueOf(4));
		state.putProperty("-4243", Boolean.FALSE);
		// 3 is the adapter chart type drawn as pie in
		// columnsBecomeSeriesAndTypesMapToTheChartTypes, so drawnAs(11) checks that this change
		// reached the chart.
		state.putProperty("-4201", Integer.valueOf(3));
		assertNull(header.getBorder());
		assertFalse(chart.getLegend().isVisible());
		assertEquals(2, chart.getLegend().getAnchor());
		assertFalse(view.isInverted());
		assertTrue(drawnAs(11));
	}

	@Test
	public void seriesKeepTheirLabelsAndColours() throws Exception
	{
		show();
		// The adapter writes one ChartSeries per series under -4220, with default colours blue
		// then red given as comma-separated RGB strings.
		Vector series = (Vector) state.getProperty("-4220");
		assertEquals("0,0,255", ((ChartSeries) series.get(0)).getColor());
		assertEquals("255,0,0", ((ChartSeries) series.get(1)).getColor());
		// A copy is edited and put back, so the state receives a new Vector rather than seeing the
		// stored one changed in place.
		series = new Vector(series);
		series.set(0, new ChartSeries("CPU", "Processor", "0,150,0"));
		state.putProperty("-4220", series);
		// The new label shows before any refresh and is still there after refreshFromModel, so
		// rebuilding from the table keeps the state's labels rather than the column titles.
		assertEquals("Processor", view.getSeries(0).getLabel());
		adapter.refreshFromModel();
		assertEquals("Processor", view.getSeries(0).getLabel());
		// "0,150,0" becomes the fill colour, and series 1 keeps its red.
		assertEquals(new Color(0, 150, 0), view.getSeries(0).getStyle().getFillColor());
		assertEquals(Color.red, view.getSeries(1).getStyle().getFillColor());
	}

	/** Whether the chart is drawn as the chart library draws that chart type (0 line, 8 area, 9 bar, 10 stacked bar, 11 pie). */
	private boolean drawnAs(int type)
	{
		// Renders, forces the library type, then renders again: equal pixels mean the adapter had
		// already drawn that type. The view keeps the forced type, which the next setChartType in
		// the type loop replaces.
		int[] shown = pixels();
		view.setChartType(type);
		return Arrays.equals(shown, pixels());
	}

	private int[] pixels()
	{
		// Sized and laid out on every call so paint has laid-out children off-screen; 400 by 300
		// gives 120000 pixels in row-major order, 400 per scanline.
		chart.setSize(400, 300);
		layout(chart);
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		chart.paint(img.createGraphics());
		return img.getRGB(0, 0, 400, 300, null, 0, 400);
	}

	private static void layout(Component c)
	{
		// Parent before children, as a container's doLayout sets the bounds its children then lay
		// themselves out in.
		c.doLayout();
		if (c instanceof Container)
			for (int i = 0; i < ((Container) c).getComponentCount(); i++)
				layout(((Container) c).getComponent(i));
	}

	private void mouse(int id, int button, int mask, Point p)
	{
		// Sent synchronously through dispatchEvent with click count 1 and popupTrigger false, so
		// only the id, button, mask and point vary between calls.
		chart.dispatchEvent(new MouseEvent(chart, id, 0, mask, p.x, p.y, 1, false, button));
	}

	@Test
	public void hoverShowsAPointsValueAndARightClickMakesItsRowCursored() throws Exception
	{
		show();
		// A workspace is set before the layout component is sized to 600 by 400 and laid out.
		adapter.setWorkspace(new Workspace());
		JComponent pane = (JComponent) adapter.getLayoutComponent();
		pane.setSize(600, 400);
		layout(pane);
		Point p = null;
		// Scans the chart on a 4-pixel grid for the first exact hit (distance 0) on series 1,
		// point 2, which is the memory value of the gamma row.
		for (int x = 0; x < chart.getWidth() && p == null; x += 4)
			for (int y = 0; y < chart.getHeight() && p == null; y += 4)
			{
				JCDataIndex i = chart.pick(new Point(x, y), view);
				if (i != null && i.getDistance() == 0 && i.getSeriesIndex() == 1 && i.getPoint() == 2)
					p = new Point(x, y);
			}

		// Hovering that point puts a chart label at the point, showing the value and, in brackets,
		// the row's Q1.NAME cell.
		mouse(MouseEvent.MOUSE_MOVED, 0, 0, p);
		JCChartLabel label = chart.getChartLabelManager().getChartLabels(5);
		assertEquals("75.5 (gamma)", ((JLabel) label.getComponent()).getText());
		assertEquals(p, label.getCoord());

		PBasedTable.Row gamma = new PBasedTable.Row(table, table.at(2));
		// The right press carries both BUTTON3_DOWN_MASK and META_DOWN_MASK, as AWT pairs a right
		// button with the meta modifier; the release carries only the meta.
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK, p);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, InputEvent.META_DOWN_MASK, p);
		// The cursored object is a row wrapper for table row 2, the row the picked point came
		// from.
		assertTrue(adapter.isCursoredObject(gamma));
		assertEquals("gamma", gamma.getProperty("Q1.NAME"));

		// A right click at (1,1), away from the plotted points, clears the cursor.
		Point off = new Point(1, 1);
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK, off);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, InputEvent.META_DOWN_MASK, off);
		assertFalse(adapter.isCursoredObject(gamma));
	}
}
