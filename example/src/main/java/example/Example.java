package example;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.JCChartAdapter;
import candle.fw.pres.adapters.TableAdapter;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The library's example: the data bus fetches the AGENTS report from the server (start the
 * stand-in first, see the README) and the report is shown in a table view and a chart view.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS");
		request.execute();
		final PBasedTable report = (PBasedTable) request.getResult();

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					show(report);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
			}
		});
	}

	private static void show(PBasedTable report) throws Exception
	{
		// the window is the views' host: it hands both its workspace, so that a click cursors a row or a point
		Workspace workspace = new Workspace();
		TableAdapter table = TableAdapter.make();
		table.initialize(new PBasedModel("AGENTS", "VIEW", "Agents"));
		table.setWorkspace(workspace);
		table.setModel(report);
		table.registerComponentListeners();

		// the chart makes a series of each column but the category (AGENTS.AGENT): it is given the CPU column
		PBasedTable cpu = new PBasedTable();
		cpu.addColumn(report.getColumn(0));
		cpu.addColumn(report.getColumn(4));
		for (int row = 0; row < report.getRowCount(); row++)
			cpu.add(new Object[] { report.getCell(row, 0), report.getCell(row, 4) });
		JCChartAdapter chart = new JCChartAdapter();
		chart.initialize(chartState());
		chart.setWorkspace(workspace);
		chart.putProperty("-1022", "CPU by agent");
		chart.updateComponentFromState();
		chart.registerComponentListeners();
		chart.setModel(cpu);

		JFrame frame = new JFrame("Agents");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, (Component) table.getLayoutComponent(),
			(Component) chart.getLayoutComponent()));
		frame.setSize(640, 640);
		frame.setVisible(true);
	}

	/**
	 * A bar chart of CPU, one bar for each agent (AGENTS.AGENT), with its header and legend shown.
	 */
	private static PBasedModel chartState()
	{
		PBasedModel state = new PBasedModel("CHART", "VIEW", "CPU");
		PropertySet request = new PropertySet();
		request.putProperty("-4052", "AGENTS.AGENT");
		request.putProperty("-4057", new String[] { "AGENTS.CPU" });
		state.putProperty("-4050", request);
		String[] flags = { "-4203", "-4204", "-4209", "-4214", "-4215", "-4221", "-4222", "-4223", "-4233", "-4243" };
		for (int i = 0; i < flags.length; i++)
			state.putProperty(flags[i], Boolean.valueOf(flags[i].equals("-4203") || flags[i].equals("-4214")));
		int[] values = { 4201, 0, 4207, 16, 4208, 1, 4212, 12, 4213, 0, 4216, 0, 4218, 10, 4219, 0, 4226, 10, 4227, 0, 4228, 1,
			4230, 10, 4231, 0, 4232, 1, 4236, 10, 4237, 0, 4238, 2, 4240, 10, 4241, 0, 4242, 1 };
		for (int i = 0; i < values.length; i += 2)
			state.putProperty("-" + values[i], Integer.valueOf(values[i + 1]));
		return state;
	}
}
