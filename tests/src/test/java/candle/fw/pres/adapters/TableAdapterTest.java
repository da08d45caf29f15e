package candle.fw.pres.adapters;

import static org.junit.Assert.*;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.kjr.swing.MultiLabel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import org.junit.Test;

public class TableAdapterTest
{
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
		v.putProperty("-16007", new Integer(2));
		t.addColumn(v);
		for (int i = 0; i < cells.length; i += 2)
			t.add(new Object[] {cells[i], cells[i + 1]});
		return t;
	}

	static TableAdapter show(PBasedTable t, PBasedModel state, boolean editable) throws Exception
	{
		TableAdapter a = editable ? new BasicEditTableAdapter() : TableAdapter.make();
		a.initialize(state);
		a.setModel(t);
		a.getScrollPane().setSize(400, 120);
		a.getScrollPane().doLayout();
		a.getScrollPane().getViewport().doLayout();
		return a;
	}

	static String text(JTable table, int row, int col)
	{
		Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
		return ((JLabel) c).getText();
	}

	static void click(Component c, int id, int x, int y, int button)
	{
		MouseEvent e = new MouseEvent(c, id, 0, 0, x, y, 1, button == MouseEvent.BUTTON3, button);
		for (MouseListener l : c.getMouseListeners())
			if (id == MouseEvent.MOUSE_PRESSED)
				l.mousePressed(e);
			else if (id == MouseEvent.MOUSE_RELEASED)
				l.mouseReleased(e);
			else
				l.mouseClicked(e);
	}

	@Test
	public void showsColumnsHeadersAlignmentAndCellText() throws Exception
	{
		TableAdapter a = show(sample("b", new Integer(1234), "a", new Integer(5)), new PBasedModel("V", "VIEW", "View"), false);
		JTable table = a.getMainTable();
		assertEquals(2, table.getColumnCount());
		assertEquals(2, table.getRowCount());
		MultiLabel h = (MultiLabel) table.getColumnModel().getColumn(1).getHeaderRenderer();
		assertEquals("Value", h.getText());
		assertEquals("T.VALUE", h.getToolTipText());
		assertEquals("12.34", text(table, 0, 1));
		assertEquals(SwingConstants.RIGHT, ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getHorizontalAlignment());
		assertEquals(SwingConstants.LEFT, ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getHorizontalAlignment());
		assertEquals("b", text(table, 0, 0));
	}
}
