package candle.fw.pres;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;

/**
 * One action a user can choose: its id, its texts (a ResourceGroup) and whether it is enabled.
 * Choosing its menu item tells the listener.
 */
public class ActionAdapter
{
	private ActionAdapterListener listener;
	private final int action;
	private final ResourceGroup resources;
	private boolean enabled = true;

	public ActionAdapter(ActionAdapterListener listener, int action, ResourceGroup resources)
	{
		this.listener = listener;
		this.action = action;
		this.resources = resources;
	}

	public int getAction()
	{
		return action;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * A new menu item for the action.
	 */
	JMenuItem makeMenuItem()
	{
		JMenuItem item = new JMenuItem(resources.getText());
		item.setEnabled(enabled);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (listener != null)
					listener.actionPerformed(new ActionAdapterEvent(ActionAdapter.this, action));
			}
		});
		return item;
	}

	/**
	 * Drops the listener; the action does nothing more.
	 */
	public void cleanup()
	{
		listener = null;
	}
}
