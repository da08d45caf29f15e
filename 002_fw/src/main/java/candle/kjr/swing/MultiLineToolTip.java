package candle.kjr.swing;

import javax.swing.JToolTip;

/**
 * A tool tip that breaks its text into lines of at most the given number of characters, at
 * spaces where it can, and keeps the line breaks the text has.
 */
public class MultiLineToolTip extends JToolTip
{
	private final int columns;

	public MultiLineToolTip(int columns)
	{
		this.columns = columns;
	}

	public void setTipText(String text)
	{
		if (text == null || text.startsWith("<html>"))
		{
			super.setTipText(text);
			return;
		}
		StringBuffer sb = new StringBuffer("<html>");
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			while (line.length() > columns)
			{
				int cut = line.lastIndexOf(' ', columns);
				if (cut <= 0)
					cut = columns;
				sb.append(escape(line.substring(0, cut))).append("<br>");
				line = line.substring(cut).trim();
			}
			sb.append(escape(line));
			if (i < lines.length - 1)
				sb.append("<br>");
		}
		super.setTipText(sb.append("</html>").toString());
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
