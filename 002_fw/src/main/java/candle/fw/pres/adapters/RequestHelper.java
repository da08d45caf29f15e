package candle.fw.pres.adapters;

import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;

import javax.swing.JScrollPane;

/**
 * The request side of an adapter's view: the id of the request that fills the view (-1: none),
 * the pane the view scrolls in and the model last shown.
 */
public class RequestHelper
{
	private PresentationAdapter adapter;
	private final int requestId;
	private JScrollPane scrollPane;
	private PBasedModel model;

	public RequestHelper(PresentationAdapter adapter, int requestId)
	{
		this.adapter = adapter;
		this.requestId = requestId;
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
	}

	public void updateComponentFromModel(PBasedModel model)
	{
		this.model = model;
	}

	/**
	 * The tool bar that would page through the view's own request. The views here show the
	 * models handed to them (a table view has request id -1), so there is none: null.
	 */
	public ToolBarAdapter buildToolBar()
	{
		return null;
	}

	public void cleanup()
	{
		adapter = null;
		scrollPane = null;
		model = null;
	}
}
