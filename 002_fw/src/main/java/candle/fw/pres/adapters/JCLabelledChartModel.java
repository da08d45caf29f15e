package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;

import com.klg.jclass.chart.LabelledChartDataModel;
import com.objectspace.jgl.Sequence;

import java.util.Vector;

/**
 * A table as a chart's data: one series per column other than the category and history columns,
 * one point per row, each value scaled by its column's scale (a cell that is no number gives 0).
 * The points are labelled by their category cells, the series by their columns' names (-1022).
 */
public class JCLabelledChartModel extends JCChartModel implements LabelledChartDataModel
{
	private final PBasedTable model;
	private final Vector attributes = new Vector();
	private final Vector values = new Vector();
	private final String[] pointLabels;
	private final Vector timeLabels = new Vector();

	public JCLabelledChartModel(PBasedTable filtered, PBasedTable unfiltered, String categoryColumnId,
		int catUnfilteredIdx, int catFilteredIdx, String historyColumnId, int histUnfilteredIdx, int histFilteredIdx,
		boolean isPreview)
	{
		model = filtered;
		Sequence columns = filtered.getColumns();
		int rows = filtered.getRowCount();
		pointLabels = catFilteredIdx < 0 ? null : new String[rows];
		for (int c = 0; c < columns.size(); c++)
		{
			if (c == catFilteredIdx || c == histFilteredIdx)
				continue;
			Attribute a = (Attribute) columns.at(c);
			double[] y = new double[rows];
			for (int r = 0; r < rows; r++)
			{
				try
				{
					y[r] = Double.parseDouble(a.format(filtered.getCell(r, c), false));
				}
				catch (Exception notNumber)
				{
				}
			}
			attributes.addElement(a);
			values.addElement(y);
		}
		for (int r = 0; pointLabels != null && r < rows; r++)
			pointLabels[r] = String.valueOf(filtered.getCell(r, catFilteredIdx));
	}

	/**
	 * Takes the history time of each point from the unfiltered table's column at historyIndex.
	 */
	public void buildHistoricalTimeLabels(PBasedTable filtered, PBasedTable unfiltered, int historyIndex)
	{
		timeLabels.clear();
		for (int r = 0; historyIndex >= 0 && r < filtered.getRowCount(); r++)
			timeLabels.addElement(r < unfiltered.getRowCount() ? unfiltered.getCell(r, historyIndex) : null);
	}

	public int getNumSeries()
	{
		return values.size();
	}

	public double[] getYSeries(int index)
	{
		return (double[]) values.elementAt(index);
	}

	public String getSeriesName(int index)
	{
		return (String) ((Attribute) attributes.elementAt(index)).getProperty("-1022");
	}

	public String[] getSeriesLabels()
	{
		String[] labels = new String[attributes.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = getSeriesName(i);
		return labels;
	}

	public String[] getPointLabels()
	{
		return pointLabels;
	}

	/**
	 * The column of each series.
	 */
	public Vector getAttributeList()
	{
		return attributes;
	}

	public Vector getHistoricalTimeLabels()
	{
		return timeLabels;
	}

	public PBasedTable getModel()
	{
		return model;
	}
}
