package candle.fw.pres;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Icon;
import javax.swing.JButton;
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
	private JButton button;
	private String text;
	private Icon icon;

	public ActionAdapter(ActionAdapterListener listener, int action, ResourceGroup resources)
	{
		this.listener = listener;
		this.action = action;
		this.resources = resources;
	}

	/**
	 * An action shown as a tool bar button: its icon and tool tip (label: its accessible name).
	 */
	public ActionAdapter(ActionAdapterListener listener, int action, String text, Icon icon, String toolTip, String label)
	{
		this(listener, action, null);
		button = new JButton(text, icon);
		button.setToolTipText(toolTip);
		button.getAccessibleContext().setAccessibleName(label);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (ActionAdapter.this.listener != null)
					ActionAdapter.this.listener.actionPerformed(new ActionAdapterEvent(ActionAdapter.this, ActionAdapter.this.action));
			}
		});
	}

	/**
	 * An action shown as a menu item, with its text and icon.
	 */
	public ActionAdapter(ActionDispatcher dispatcher, int action, String text, Icon icon)
	{
		this(dispatcher, action, null);
		this.text = text;
		this.icon = icon;
	}

	/**
	 * The action's button, or null when it has none.
	 */
	public JButton getComponent()
	{
		return button;
	}

	public int getAction()
	{
		return action;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if (button != null)
			button.setEnabled(enabled);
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
		JMenuItem item = new JMenuItem(resources == null ? text : resources.getText(), icon);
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
