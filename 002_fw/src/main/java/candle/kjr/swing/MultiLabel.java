package candle.kjr.swing;

import java.awt.Component;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A label whose text may hold several lines (separated by '\n'), each line aligned as given.
 * As a table header renderer it draws itself, as set up, for every cell it renders.
 */
public class MultiLabel extends JLabel implements TableCellRenderer
{
	public MultiLabel(String text, int alignment)
	{
		super(lines(text, alignment), alignment);
	}

	private static String lines(String text, int alignment)
	{
		if (text == null || text.indexOf('\n') < 0)
			return text;
		String align = alignment == LEFT ? "left" : alignment == RIGHT ? "right" : "center";
		String html = text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
		return "<html><div style='text-align:" + align + "'>" + html + "</div></html>";
	}

	/**
	 * A plain image icon is held as an AugmentedImageIcon of its image, the type a table header's
	 * icon is read as.
	 */
	public void setIcon(Icon icon)
	{
		if (icon instanceof ImageIcon && !(icon instanceof AugmentedImageIcon))
			icon = new AugmentedImageIcon(((ImageIcon) icon).getImage());
		super.setIcon(icon);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		return this;
	}
}
