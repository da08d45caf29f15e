package candle.kjr.panel;

import javax.swing.JComponent;

/**
 * Makes the component of a definition node whose type it is registered for
 * (CPanelDialog.add(producer, type)).
 */
public abstract class CPanelComponentProducer
{
	protected String name;

	public CPanelComponentProducer()
	{
	}

	/**
	 * @param uk always false here
	 */
	public abstract JComponent build(CPanelTreeNode node, CPanelDialog dialog, boolean uk, CPanel panel);
}
