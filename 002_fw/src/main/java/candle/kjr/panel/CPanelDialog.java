package candle.kjr.panel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds a panel from its definition for a handler, and shows it as an OK/Cancel dialog.
 * <p>
 * A definition is an XML resource: each element is a component, its tag the type. A type
 * registered with add(producer, type) is made by its producer; "JXxx" is javax.swing.JXxx and
 * any other name without a dot a class of candle.kjr.swing (a full class name is taken as it
 * is), made with its no-argument constructor. Attributes: name (the key for getComponent),
 * text (of a label or button), title (a titled border), group (radio buttons with the same group
 * share a ButtonGroup), and the GridBagConstraints fields (gridx, gridy, gridwidth, weightx, fill,
 * anchor ..., by number or constant name) for the place in a parent JPanel, which lays out its
 * children in a GridBagLayout. Lists and text areas are put in a scroll pane. The first two
 * children of a JSplitPane are its left and right side.
 * <p>
 * Nothing is shown while building, so a panel can be built headless; the window is made by show.
 */
public class CPanelDialog
{
	private final Map producers = new HashMap();
	private final Map groups = new HashMap();
	private final CPanelBaseHandler handler;
	private final CPanel panel = new CPanel();

	/**
	 * Calls the handler's beforePanelBuilt, builds the panel, then calls its afterPanelBuilt.
	 *
	 * @param definition the definition's resource path, e.g. "candle/fw/pres/dialogs/DatePanel.xml"
	 */
	public CPanelDialog(String definition, CPanelBaseHandler handler)
	{
		this.handler = handler;
		handler.beforePanelBuilt(this);
		try (InputStream in = CPanelDialog.class.getClassLoader().getResourceAsStream(definition))
		{
			panel.add(build(new CPanelTreeNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement())));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("cannot build panel " + definition + ": " + e, e);
		}
		handler.tPanel = panel;
		handler.afterPanelBuilt();
	}

	public void add(CPanelComponentProducer producer, String type)
	{
		producers.put(type, producer);
	}

	public CPanel getPanel()
	{
		return panel;
	}

	/**
	 * Gives the data (e.g. a PBasedPanelDataPool) to the handler, shows the panel in a modal
	 * OK/Cancel dialog, has the handler put its values back on OK, and cleans up.
	 *
	 * @return true when the user pressed OK
	 */
	public boolean show(Component owner, String title, Object data)
	{
		handler.setData(data);
		boolean ok = JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
		if (ok)
			handler.getData();
		handler.cleanup();
		return ok;
	}

	private JComponent build(CPanelTreeNode node) throws Exception
	{
		String type = node.getType();
		CPanelComponentProducer producer = (CPanelComponentProducer) producers.get(type);
		JComponent c;
		if (producer != null)
			c = producer.build(node, this, false, panel);
		else
			c = (JComponent) Class.forName(type.indexOf('.') >= 0 ? type
				: (type.startsWith("J") ? "javax.swing." : "candle.kjr.swing.") + type).getDeclaredConstructor().newInstance();
		String name = node.getAttribute("name");
		if (name != null)
		{
			c.setName(name);
			panel.components.put(name, c);
		}
		String text = node.getAttribute("text");
		if (c instanceof JLabel && text != null)
			((JLabel) c).setText(text);
		if (c instanceof AbstractButton && text != null)
			((AbstractButton) c).setText(text);
		if (node.getAttribute("title") != null)
			c.setBorder(BorderFactory.createTitledBorder(node.getAttribute("title")));
		String group = node.getAttribute("group");
		if (group != null)
		{
			if (!groups.containsKey(group))
				groups.put(group, new ButtonGroup());
			((ButtonGroup) groups.get(group)).add((AbstractButton) c);
		}
		if (c.getClass() == JPanel.class)
			c.setLayout(new GridBagLayout());

		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			CPanelTreeNode childNode = (CPanelTreeNode) children.get(i);
			JComponent child = build(childNode);
			Component shown = child instanceof JList || child instanceof JTextArea ? new JScrollPane(child) : child;
			if (c instanceof JSplitPane)
				c.add(shown, i == 0 ? JSplitPane.LEFT : JSplitPane.RIGHT);
			else if (c.getLayout() instanceof GridBagLayout)
				c.add(shown, constraints(childNode));
			else
				c.add(shown);
		}
		return c;
	}

	private static GridBagConstraints constraints(CPanelTreeNode node) throws Exception
	{
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2, 2, 2, 2);
		for (Iterator i = node.getAttributes().entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			String value = (String) e.getValue();
			Field f;
			try
			{
				f = GridBagConstraints.class.getField((String) e.getKey());
			}
			catch (NoSuchFieldException notConstraint)
			{
				continue;
			}
			if (f.getType() == double.class)
				f.setDouble(gc, Double.parseDouble(value));
			else if (Character.isDigit(value.charAt(value.length() - 1)))
				f.setInt(gc, Integer.parseInt(value));
			else
				f.setInt(gc, GridBagConstraints.class.getField(value).getInt(null));
		}
		return gc;
	}
}
