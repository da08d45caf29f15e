package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.panel.CPanelDialog;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Enumeration;

/**
 * Asks a navigator view's name (-1022), description (-1023) and whether it is read-only (-1036,
 * the view's own -1036, editable, inverted), starting from the view's values when one is given;
 * a source view's flag is not offered. With no screen there is no one to ask: run takes the
 * values of answer as typed in, and cancels when it is null.
 */
public class NavigatorViewPropertiesDialog
{
	/**
	 * The values a run with no screen takes, by key; null cancels.
	 */
	public static PBased answer;

	private final Frame owner;
	private final String title;
	private final CPanelDialog dialog;
	final PBasedPanelDataPool pool = new PBasedPanelDataPool();
	private boolean canceled;

	public NavigatorViewPropertiesDialog(Frame owner, String title, MutablePBased view, boolean isSourceView)
	{
		this(owner, title, "NavigatorViewPropertiesPanel.xml");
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
		if (!GraphicsEnvironment.isHeadless())
			canceled = !dialog.show(owner, title, pool);
		else if (!(canceled = answer() == null))
			for (Enumeration e = ((PropertySet) answer()).propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				pool.setCurrentValue(key, answer().getProperty(key));
			}
	}

	PBased answer()
	{
		return answer;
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
	 * What made the dialog fail: nothing can.
	 */
	public Exception getException()
	{
		return null;
	}

	public void end()
	{
		dialog.getPanel().cleanup();
	}
}
