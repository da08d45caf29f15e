package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;

import java.awt.Frame;

/**
 * Asks a navigator view's name (-1022), description (-1023) and whether it is read-only (-1036,
 * the view's own -1036, editable, inverted), starting from the view's values when one is given;
 * a source view's flag is not offered. On OK for a view given, run sends its new values to the
 * server (UPDATE_TOPOLOGY); if that fails, the dialog counts as canceled and getException tells
 * why.
 */
public class NavigatorViewPropertiesDialog
{
	private final Frame owner;
	private final String title;
	private final CPanelDialog dialog;
	final PBasedPanelDataPool pool = new PBasedPanelDataPool();
	private boolean canceled;
	private Exception exception;
	/**
	 * The view edited, and what of it is edited (the view or an item); null for a new one.
	 */
	PBased view;
	PBased edited;

	public NavigatorViewPropertiesDialog(Frame owner, String title, MutablePBased view, boolean isSourceView)
	{
		this(owner, title, "NavigatorViewPropertiesPanel.xml");
		this.view = edited = view;
		if (view != null)
		{
			pool.setInitialValue("-1022", view.getProperty("-1022"));
			pool.setInitialValue("-1023", view.getProperty("-1023"));
			pool.setInitialValue("-1036", Boolean.valueOf(Boolean.FALSE.equals(view.getProperty("-1036"))));
		}
		pool.setCurrentValuesFromInitial();
		dialog.getPanel().getComponent("-1036").setEnabled(!isSourceView);
	}

	NavigatorViewPropertiesDialog(Frame owner, String title, String definition)
	{
		this.owner = owner;
		this.title = title;
		dialog = new CPanelDialog("candle/fw/pres/dialogs/" + definition, new CPanelBaseHandler());
	}

	public void run()
	{
		canceled = !dialog.show(owner, title, pool);
		if (!canceled && edited != null)
			try
			{
				update();
			}
			catch (RequestException e)
			{
				exception = new FailedOperationException((String) NavigatorViewEditorPanelHandler.UPDATE_TOPOLOGY.second, e);
				canceled = true;
			}
	}

	/**
	 * Sends the new values of what is edited: an item is the NODE of its view.
	 */
	private void update() throws RequestException
	{
		PBasedRequest request = RequestFactory.makeRequest("TOPOLOGY", 1, (String) view.getProperty("-5003"), view.getProperty("-1020"));
		request.putConstraint("-2031", NavigatorViewEditorPanelHandler.UPDATE_TOPOLOGY.first);
		if (edited != view)
			request.putConstraint("NODE", edited.getProperty("-1020"));
		request.setObject(values());
		request.execute();
	}

	/**
	 * The name and description (trimmed) as run leaves them.
	 */
	PropertySet values()
	{
		PropertySet values = new PropertySet();
		String description = (String) getData("-1023");
		values.putProperty("-1022", getData("-1022"));
		values.putProperty("-1023", description == null ? "" : description.trim());
		return values;
	}

	public boolean wasDialogCanceled()
	{
		return canceled;
	}

	public Object getData(String key)
	{
		return pool.getCurrentValue(key);
	}

	/**
	 * What made the dialog fail (a FailedOperationException), or null.
	 */
	public Exception getException()
	{
		return exception;
	}

	public void end()
	{
		dialog.getPanel().cleanup();
	}
}
