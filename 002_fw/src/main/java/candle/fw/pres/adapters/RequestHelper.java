package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;

import javax.swing.JScrollPane;

/**
 * The request side of a view that shows a request's result: it builds the view's tool bar. The
 * view also hands it its owner, request id, pane and results, which it needs none of.
 */
public class RequestHelper
{
	private ToolBarAdapter toolBar;

	public RequestHelper(PresentationAdapter owner, int requestId)
	{
	}

	/**
	 * The name a request gives the time of its history rows.
	 */
	public static String getDefaultColumnName()
	{
		return "TIMESTAMP";
	}

	/**
	 * The column (without its table prefix) that holds the time of a history row.
	 */
	public static String getDefaultColumnItem()
	{
		return "WRITETIME";
	}

	/**
	 * The time attribute of a history request: when the request's constraints name the history
	 * attribute (-16003), an attribute of that name and id; null for any other request.
	 */
	public static Attribute getAttributeForHistoryQuery(PBasedRequest request, PBasedTable table)
	{
		Object name = request.getConstraints().getProperty("-16003");
		if (name == null)
			return null;
		Attribute a = new Attribute();
		a.putProperty("-16003", name);
		a.putProperty("-1020", name);
		return a;
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
	}

	public void updateComponentFromModel(PBasedModel model)
	{
	}

	public ToolBarAdapter buildToolBar()
	{
		if (toolBar == null)
			toolBar = new ToolBarAdapter();
		return toolBar;
	}

	public void cleanup()
	{
		if (toolBar != null)
			toolBar.cleanup();
		toolBar = null;
	}
}
