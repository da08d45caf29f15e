package candle.fw.pres.dialogs;

import candle.fw.pres.Navigator;
import candle.kjr.panel.CPanelDialog;

import java.awt.Component;

/**
 * The navigator view editor: a dialog that holds the editor's panel, whose handler edits the
 * views assigned to the user logged on, on the server, as each change is made.
 */
public class NavigatorViewEditorDialog
{
	public static final String DEFINITION = "candle/fw/pres/dialogs/NavigatorViewEditorPanel.xml";

	/**
	 * The navigator whose views are edited (the view it shows is the first target), or null.
	 */
	public Navigator navigator;

	public NavigatorViewEditorDialog(Navigator navigator)
	{
		this.navigator = navigator;
	}

	/**
	 * Shows the editor in a modal dialog until it is closed.
	 */
	public void show(Component owner, String title)
	{
		new CPanelDialog(DEFINITION, new NavigatorViewEditorPanelHandler()).show(owner, title, this);
	}
}
