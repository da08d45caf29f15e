package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.kjr.panel.CPanelDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The needle page of a gauge's properties: the GaugeNeedlePanel.xml panel, which shows the needle
 * settings of a state and writes each change into it at once.
 */
public class GaugeNeedlePanel extends JPanel
{
	private final GaugeNeedlePanelHandler handler = new GaugeNeedlePanelHandler();

	public GaugeNeedlePanel(MutablePBased state)
	{
		super(new BorderLayout());
		handler.setState(state);
		handler.setPanel(this);
		add(new CPanelDialog("candle/fw/pres/dialogs/GaugeNeedlePanel.xml", handler).getPanel());
		handler.updateComponentFromState();
	}
}
