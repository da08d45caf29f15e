/*
 * Binds a JClass JCChart to a property-based state and a table model, so the chart shows table
 * columns as series and reflects chart settings stored in the state. setUp reads the whole state
 * into the chart in a fixed order: chart type, 3D view, header, footer, legend and axes.
 * updateComponentFromModel wraps the filtered and unfiltered tables in a JCLabelledChartModel and
 * keeps the stored per-series legend list in step with the series. ChartPropertyListener
 * re-applies single settings as state properties change. Mouse motion pins one fly-over label at a
 * time, and the pick listener records the picked point for the right-click context.
 */
package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.Context;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;
import candle.kjr.util.ObjectWrapper;
import candle.kjr.util.Typed;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCChartLabel;
import com.klg.jclass.chart.JCChartLabelManager;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCPickEvent;
import com.klg.jclass.chart.JCPickListener;
import com.klg.jclass.util.legend.JCLegend;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

/**
 * Adapter for one chart. Almost every method reads getState() and dereferences chart, which is set
 * in the constructor and only cleared by cleanup.
 */
public class JCChartAdapter extends PresentationAdapter implements 
	ChartConstants, MouseMotionListener
{
	static Unit unit = null;

	/**
	 * Builds the chart, its scroll pane and the BorderLayout panel that getLayoutComponent
	 * returns. Any exception raised here is rethrown as a plain InstantiationException. The
	 * preview and historical flags read here are recomputed later in setUpView and
	 * updateComponentFromModel.
	 */
	public JCChartAdapter() throws InstantiationException
	{
		super();

		try
		{
			chart = new JCChart();

			isPreview = isPreview();
			isHistorical = isHistorical();

			// set triggers
			chart.setTrigger(0, new EventTrigger(8, 0));
			chart.setTrigger(1, new EventTrigger(1, 5));

			// view is a JComponent
			// create a scroll pane with the view as the viewport
			chart.setAllowUserChanges(false);

			scrollPane = new JScrollPane(chart);
			basePane = new JPanel(new BorderLayout());
			basePane.add(scrollPane, BorderLayout.CENTER);
		}
		catch (Exception err) { throw new InstantiationException(); }
	}

	/**
	 * Prepares data view aNum for buffered, fast-updating plots with automatic labels, then picks
	 * the x-axis label generator. getCategoryId(true) must run first because it sets
	 * hasCategoryLabel, which chooses between the two generators for non-historical charts.
	 * Historical charts always use labelGenerator on x, and the y axis always uses labelGenerator.
	 */
	public void setUpView(int aNum)
	{
		ChartDataView dv = chart.getDataView(aNum);
		dv.setBufferPlotData(true);
		dv.setFastUpdate(true);
		dv.setAutoLabel(true);
		dv.setName("");
	
		JCAxis xAxis = dv.getXAxis();
		JCAxis yAxis = dv.getYAxis();

		getState();
		getCategoryId(true);
		
		// isHistorical is recomputed here; a successful lookup also replaces historyAttr.
		if ((isHistorical = isHistorical()) == true)
			xAxis.setLabelGenerator(labelGenerator);
		else
		{
			if (hasCategoryLabel == false)
				xAxis.setLabelGenerator(defLabelGenerator);
			else
				xAxis.setLabelGenerator(labelGenerator);
		}

		yAxis.setLabelGenerator(labelGenerator);

		xAxis.getGridStyle().setLineColor(Colors.chartGrid());
		yAxis.getGridStyle().setLineColor(Colors.chartGrid());
	}

	/**
	 * Applies the whole stored state to the chart in order: request helper, data view 0, chart
	 * type and 3D, then header, footer, legend and axes. The RequestHelper is built only on the
	 * first call, from the integer state property -3005 (default -1); later calls only hand it the
	 * scroll pane again. updateComponentFromState calls this, so every state refresh re-applies
	 * all settings.
	 */
	public void setUp()
	{
		MutablePBased state = getState();

		if (requestHelper == null)
		{
			int rId = 
			((Integer)state.getProperty("-3005", 
					new Integer(-1))).intValue();
			requestHelper = new RequestHelper(this, rId);
		}
		requestHelper.setScrollPane(scrollPane);

		setUpView(0);

		setInfoFromState();

		// In preview mode with the 3D flag -4202 set, depth, rotation and elevation are copied
		// from the JCChartAdapter stored in state property -4066.
		if (isPreview() == true)
		{
			if (((Boolean)state.getProperty("-4202", 
					 	true)).booleanValue() == true)
			{
				JCChartAdapter savedChart = 
				(JCChartAdapter)state.getProperty("-4066", true);
				copy3DEffect(savedChart);
			}
		}

		setHeaderFromState();
		setFooterFromState();
		setLegendFromState();
		setAxesFromState();
	}

	public Object getComponent() { return (Object)chart;  }

	/**
	 * Returns the panel holding the scroll pane, or the chart itself when the panel is null, as it
	 * is after cleanup.
	 */
	public Object getLayoutComponent() 
	{ 
		if (basePane != null)
			return basePane; 
		else
			return chart;	 
	}

	public boolean isExportable() { return true; }

	public void updateComponentFromState()
	{
		setUp();
	}

	/**
	 * Called from setUp() which called from updateComponentFromState()
	 */
	public void copy3DEffect(JCChartAdapter savedChart)
	{
		if ((savedChart == null) || (chart == null))
			return;

		// Batching groups the three chart-area changes so the chart applies them together.
		chart.setBatched(true);

		JCChart savedChartObj = (JCChart)savedChart.getComponent();
		JCChartArea savedChartArea = savedChartObj.getChartArea();
		JCChartArea chartArea = chart.getChartArea();

		if ((savedChartArea != null) && (chartArea != null))
		{
			int elevation2 = -999;
			int rotation2 = -999;
			int depth2 = -999;

			depth2 = savedChartArea.getDepth();
			chartArea.setDepth(depth2);

			rotation2 = savedChartArea.getRotation();
			chartArea.setRotation(rotation2);

			elevation2 = savedChartArea.getElevation();
			chartArea.setElevation(elevation2);
		}

		chart.setBatched(false);
	}

	/**
	 * Writes the chart area's current rotation, elevation and depth to state properties -4248,
	 * -4249 and -4250. These are the same properties that set3DEffectFromState(int, int, int)
	 * reads, so a view the user has turned can be restored later. Does nothing when there is no
	 * state or no chart area.
	 */
	public void updateStateFromComponent()
	{
		MutablePBased state = getState();

		if (state == null)
			return;

		JCChartArea chartArea = chart.getChartArea();

		if (chartArea == null)
			return;

		int elevation = -999;
		int rotation = -999;
		int depth = -999;

		rotation = chartArea.getRotation();
		state.putProperty("-4248", 
			new Integer(rotation));

		elevation = chartArea.getElevation();
		state.putProperty("-4249",
			new Integer(elevation));

		depth = chartArea.getDepth();
		state.putProperty("-4250", 
			new Integer(depth));
	}

	/**
	 * Decides whether the stored legend list no longer matches the model's columns and the series
	 * of data view 0. The list is state property -4220, a Vector of ChartSeries. With a list, a
	 * model and at least one series, it compares position by position: the column's -1022
	 * property, the stored name and the series name must agree, and the stored label, with control
	 * characters removed, must equal the series label. Any difference, a null entry or a count
	 * mismatch reports a change.
	 */
	public boolean isLegendLabelChanged(PBasedTable model)
	{
		boolean changed = false;

		PBasedModel state = (PBasedModel)getState();
		Vector list = (Vector)state.getProperty("-4220", true);
		JCLegend legend = chart.getLegend();
		ChartDataView dv = chart.getDataView(0);
		int dvCount = dv.getNumSeries();

		int colCount = 0;
		Sequence columns = null;

		if (model != null)
		{
			columns = model.getColumns();

			if (columns != null)
			{
				// The category and history columns are not value series, so they are not counted.
				// Example: 5 columns, a category label, a history column found and a separate
				// category column found give colCount 3.
				colCount = columns.size();

				// ignore category label series in the count
				if (hasCategoryLabel == true)
				{
					if (historyFilteredIndex >= 0)
						colCount--;
					// distinct category column wanted
					if ((categoryColumnId != null) && 
					    (categoryColumnId.length() > 0) && 
					    (categoryColumnId.equals(historyColumnId) == 
					    false) && 
					    (categoryFilteredIndex >= 0))
						colCount--;
				}
			}
		}

		// no legend labels stored yet
		if (list == null)
		{
			if (model == null)
			{
				if (dvCount > 0)
					changed = true;
			}
			else if (model != null)
			{
				if (colCount >= 1)
					changed = true;
				else if (colCount == 0)
				{
					if (dvCount > 0)
						changed = true;
				}
			}
		}
		else if (list != null)
		{
			if (model == null)
				changed = true;
			else if (model != null)
			{
				// this will rebuild the list if dvCount is 0
				if (dvCount == 0)
					changed = true;
				else	// handle case when list != null && dvCount > 0
				{
					Vector names = new Vector();

					// Takes the first colCount columns in order, so the names must line up index
					// for index with the stored list and the series.
					for (int i = 0; i < colCount; i++)
					{
						Attribute attr = 
						(Attribute)columns.at(i);
						String pid = 
						(String)attr.getProperty("-1022");
						names.addElement(pid);
					}

					int namesCount = names.size();

					// columns, stored labels and series all 
					// have the same count
					if ((namesCount == list.size()) && 
					    (namesCount == dvCount))
					{
						String pid = null;
						ChartSeries cs = null;
						String name = null;
						String label = null;
						String pid2 = null;
						String label2 = null;
						ChartDataViewSeries series = null;

						for (int i = 0; i < namesCount; i++)
						{
							cs = (ChartSeries)
							list.elementAt(i);

							if (cs == null)
							{
								changed = true;
								break;
							}

							name = cs.getName();
							label = ChartUtility.
								removeControlCharacters(
								cs.getLabel(), true);

							pid = (String)
							names.elementAt(i);
							series = dv.getSeries(i);
							pid2 = series.getName();
							label2 = series.getLabel();

							if (!(pid.equals(name)) || 
							     !(pid.equals(pid2)) || 
							     !(label.equals(label2))
							   )
							{
								changed = true;
								break;
							}
						}
					}
					else
						changed = true;
				}

				legend = null;
			}
		}

		return changed;
	}

	/**
	 * Rebuilds the stored legend list from the series of data view 0. A series keeps the label and
	 * colour of a stored entry with the same name, and these are applied to the series. Series
	 * without a stored colour get one from ChartSeries.getAvailableColors(usedColors), so they
	 * avoid colours already taken. When the view has no series, the stored list is removed.
	 */
	public void updateStateFromLegendLabel()
	{
		ChartDataView dv = chart.getDataView(0);
		int dvCount = dv.getNumSeries();

		PBasedModel state = (PBasedModel)getState();

		if (dvCount > 0)
		{
			Vector list = 
			(Vector)state.getProperty("-4220", true);
			boolean anyNoColor = false;
			String name = null;
			String label = null;
			String color = null;
			Vector holder = new Vector();

			// colors already taken by stored series
			Array usedColors = new Array();

			for (int i = 0; i < dvCount; i++)
			{
				ChartDataViewSeries series = dv.getSeries(i);
				name = series.getName();
				label = series.getLabel();
				color = null;

				if (list != null)
				{
					int lSize = list.size();

					// The first stored entry with a matching name wins. If none matches, the
					// series keeps its own label and is marked as needing a colour.
					for (int m = 0; m < lSize; m++)
					{
						ChartSeries cs = 
							(ChartSeries)list.elementAt(m);

						if (cs.getName().equals(name))
						{
							label = cs.getLabel();
							color = cs.getColor();

							break;
						}						
					 }
				}

				if (label != null)
				{
					label = 
					ChartUtility.
						removeControlCharacters(label, true);
					series.setLabel(label);
				}

				if (color != null)
				{
					JCChartStyle style = series.getStyle();
				
					if (style != null)
					{
						Color c = Colors.parseColor(color);
						usedColors.add(c);

						// Chart type 4 colours lines and every other type colours fills. The
						// colour assignment below and setLegendLabel follow the same rule.
						if (chartType == 4)
							style.setLineColor(c);
						else
							style.setFillColor(c);
					}
				}
				else
					anyNoColor = true;

				// Every series gets an entry whether or not it was stored, so the rebuilt list has
				// the view's series count and order.
				ChartSeries addCs = new ChartSeries(name, label, color);
				holder.addElement(addCs);
			}

			// assign colors to the series that have none
			if (anyNoColor == true)
			{
				Array colors = ChartSeries.getAvailableColors(usedColors);

				int usedColorsIndex = 0;
				int sz = holder.size();

				for (int i = 0; i < sz; i++)
				{
					ChartSeries cs = (ChartSeries)holder.elementAt(i);
					String name2 = cs.getName();
					Color color2 = null;

					// The series named by bundle key KFWz001 takes the chart area background;
					// other uncoloured series take the next colour. Both consume an index.
					// Example: with an uncoloured background series and then an uncoloured series
					// B, the first takes the background, the index becomes 1, and B takes
					// colors.at(1).
					if (cs.getColor() == null)
					{
						if (name2.equals(KfwBundle.getBundle().
							getString("KFWz001")) == true)
							color2 = chart.getChartArea().getBackground();
						else 
							color2 = (Color)colors.at(usedColorsIndex);

						cs.setColor(Colors.buildColorString(color2));

						JCChartStyle style = 
							dv.getSeries(i).getStyle();

						if (style != null)
						{
							if (chartType == 4)
								style.setLineColor(color2);
							else
								style.setFillColor(color2);
						}

						usedColorsIndex++;

						// When the index reaches the length of ChartSeries.DefaultColors, it wraps
						// to 0 and continues in ChartSeries.SeriesColors instead of the
						// available-colour list.
						if (usedColorsIndex >= ChartSeries.DefaultColors.length)
						{
							usedColorsIndex = 0;
							colors = ChartSeries.SeriesColors;
						}
					}
				}

				colors = null;
			}

			state.putProperty("-4220", holder);
		}
		else
			state.removeProperty("-4220");
	}

	/**
	 * Loads a new table into the chart. A null model is passed on to the request helper and then,
	 * like any other non-table model, ignored. It finds the category and history columns, wraps
	 * both tables in a JCLabelledChartModel, sets that as the data source, names the series and
	 * syncs the stored legend list. Fly-over labels are built unless the table is empty or in
	 * preview. Exceptions inside are swallowed.
	 */
	public void updateComponentFromModel(PBasedModel model)
	{
		if ((model == null) && (requestHelper != null))
			requestHelper.updateComponentFromModel(null);

		if ((model instanceof PBasedTable) == false)
			return;

		// The toolbar is built only once, on the first model update that has a request helper.
		if ((toolBar == null) && (requestHelper != null))
			toolBar = requestHelper.buildToolBar();

		if (model != null)
		{
			try
			{
				filteredModel = (PBasedTable)model;

				unfilteredModel = (PBasedTable)getModel();
				PBasedModel state = (PBasedModel)getState();
				PropertySet requestCrit = 
				(PropertySet)state.getProperty("-4050", true);

				boolean clearFlag = false;
				isPreview = isPreview();
				isHistorical = isHistorical();

				// no request columns
				if (requestCrit == null)
					clearFlag = true;
				else
				{
					// Without request symbols (-4057 in the -4050 criteria), an array holding one
					// empty string is stored and the filtered table is cleared below.
					String[] symbols = (String[])
					requestCrit.getProperty("-4057");
					if ((symbols == null) || (symbols.length == 0))
					{
						clearFlag = true;
						requestCrit.putProperty("-4057", 
							new String[]{ "" });
					}
				}

				if (clearFlag == true)
				{
					// Clears both rows and columns of the filtered table, so the new chart model
					// has nothing to plot.
					filteredModel.clear();
					filteredModel.getColumns().clear();
				}	

				JCAxis xAxis = chart.getChartArea().getXAxis(0);

				// Both indexes are -1 when no column matches. findCategoryColumnIndex also
				// refreshes categoryColumnId through getCategoryId(true), so the id test below
				// sees the current criteria.
				categoryFilteredIndex = findCategoryColumnIndex(filteredModel);
				categoryUnfilteredIndex = findCategoryColumnIndex(unfilteredModel);

				// An empty id is cleared to null and uses the default generator. A real id
				// switches to labelGenerator with annotation method 3.
				if (categoryColumnId != null)
				{
					if (categoryColumnId.length() == 0)
					{
						categoryColumnId = null;
						// set Label Generator
						xAxis.setLabelGenerator(defLabelGenerator);
					}
					else
					{
						// set label generator
						xAxis.setLabelGenerator(labelGenerator);
						xAxis.setAnnotationMethod(3);
					}
				}
				else
				{
					// set Label Generator
					xAxis.setLabelGenerator(defLabelGenerator);
				}

				ChartDataView dv = chart.getDataView(0);

				// This check runs against the old series before the new source is set. When the
				// legend no longer fits, the data source is cleared first.
				if (isLegendLabelChanged(filteredModel) == true)
				{
					// wipe out the datasource
					dv.setDataSource(null);
				}

				// History indexes are refreshed only for historical requests; otherwise they keep
				// their earlier values.
				if (isHistorical == true)
				{
					historyFilteredIndex = findHistoryColumnIndex(filteredModel);
					historyUnfilteredIndex = findHistoryColumnIndex(unfilteredModel);
				}

				JCLabelledChartModel jcModel = 
					new JCLabelledChartModel(filteredModel, 
						unfilteredModel, 
						categoryColumnId, 
						categoryUnfilteredIndex, 
						categoryFilteredIndex, historyColumnId, 
						historyUnfilteredIndex, 
						historyFilteredIndex, isPreview);

				try
				{
					ChartDataView dv0 = chart.getDataView(0);
					dv0.setDataSource(jcModel);
					// Series names come from the new model by position. An exception here is
					// ignored.
					setSeriesNames(jcModel);
				}
				catch (Exception contextErr) { }

				// On the first load the list is built from the series. A list that no longer fits
				// is rebuilt, keeping matching entries. An unchanged list is pushed back into the
				// series labels and colours.
				Vector list = 
				(Vector)state.getProperty("-4220", true);
			
				// list is null
				if (list == null)
				{
					createStateFromLegendLabel();
					setLegendLabelFromState();
				}
				else if (isLegendLabelChanged(filteredModel) == true)
					updateStateFromLegendLabel();
				else
				{
					// propagate the changes into the components
					setLegendLabelFromState();
				}

				// Fly-over labels need data and a non-preview chart. Otherwise all chart labels
				// are removed, and in preview mode mouse motion tracking stops.
				if ((filteredModel.getRowCount() != 0) && 
				    ((isPreview = isPreview()) == false))
				{
					// Historical time labels must be built before buildFlyOverText, which appends
					// them to each point's label.
					if (isHistorical == true)
						jcModel.buildHistoricalTimeLabels(filteredModel, 
							unfilteredModel, 
							historyUnfilteredIndex);
					buildFlyOverText(jcModel, dv);
				}
				else
				{
					JCChartLabelManager clm = 
						chart.getChartLabelManager();
					if (clm != null)
					{
						clm.removeAllChartLabels();
						displayedLabelIndex = -1;
						displayedLabel = null;
					}

					if (isPreview == true)
						chart.removeMouseMotionListener(this);
				}

				// The request helper receives the filtered table last, after the chart has been
				// rebuilt.
				if (requestHelper != null)
					requestHelper.updateComponentFromModel(filteredModel);
			}
			catch (Exception err) { }
		}
		else
		{
			chart.getDataView(0).setDataSource(new JCChartModel());
		}
	}

	/**
	 * Overload that ignores index and always returns true, whatever the two-argument form reports.
	 */
	public boolean buildFlyOverText(JCLabelledChartModel jcModel, 
		ChartDataView dv, int index)
	{
		buildFlyOverText(jcModel, dv);
		return true;
	}

	/**
	 * Replaces all chart labels with one dwell label per plotted point, added series by series and
	 * point by point. When every series plots points 0 to P-1, the label for point p of series s
	 * sits at P*s+p, the index that mouseMoved computes. Returns false, after clearing the labels,
	 * when the model's attribute count differs from the series count.
	 */
	public boolean buildFlyOverText(
		JCLabelledChartModel jcModel, 
		ChartDataView dv)
	{
		JCChartLabelManager labelMgr = chart.getChartLabelManager();

		if (labelMgr != null)
		{
			labelMgr.removeAllChartLabels();
			displayedLabelIndex = -1;
			displayedLabel = null;
		}

		if ((jcModel == null) || (dv == null))
			return false;

		Vector attrList = jcModel.getAttributeList();
		chart.getChartArea().getYAxis(0);
		int seriesNum = dv.getNumSeries();
		int size = attrList.size();

		boolean built = true;

		if (size != seriesNum)
		{
			built = false;
			return built;
		}

		// Batched so all label additions take effect at once. The early returns above happen
		// before batching starts.
		chart.setBatched(true);

		String[] pointLabels = jcModel.getPointLabels();
		Vector historicalLabels = jcModel.getHistoricalTimeLabels();

		for (int i = 0; i < seriesNum; i++)
		{
			ChartDataViewSeries series = dv.getSeries(i);
			int firstPoint = series.getFirstPoint();
			int lastPoint = series.getLastPoint();
			Object obj = attrList.elementAt(i);

			if ((obj instanceof Attribute) == false)
				continue;

			Attribute attr = (Attribute)obj;
			boolean isEnumType = attr.isEnumerated();
			PBasedModel model = null;
			// A currency locale on the model is copied into a small model that is passed to
			// mapEnum; otherwise null is passed.
			String currencyLocale = 
				(String)jcModel.getModel().getProperty("-1655");
			if (currencyLocale != null)
			{
				model = new PBasedModel();
				model.putProperty("-1655", currencyLocale);	
			}

			for (int j = firstPoint; j <= lastPoint; j++)
			{
				double yAnnot = series.getY(j);
				String label = null;

				String enumString = null;
				Double y = new Double(yAnnot);

				// Enumerated values show their mapped text. Non-enumerated values, and values with
				// no mapping, go through labelGenerator with the attribute's scale.
				if (isEnumType == true)
				{
					enumString = attr.mapEnum(
						new Integer(y.intValue()), 
						true, model);
				}

				if (enumString != null)
					label = enumString;

				if ((isEnumType == false) || 
				    (enumString == null))
					label = (String)labelGenerator.makeLabel(
						yAnnot, 
					  	attr.getScale());

				// Example: base label L, point label Mon and formatted time T give "L (Mon)(T)".
				// pointLabels and historicalLabels are indexed by point number, so they need at
				// least lastPoint+1 entries.
				if ((hasCategoryLabel == true) && 
				    (pointLabels != null))
				{
					String pointLabel = pointLabels[j];
					if (pointLabel != null)
					{
						label = label + " (" + pointLabel + ")";
					}
				}

				if ((historicalLabels != null) && 
				    (historicalLabels.size() > 0)
				   )
				{
					Object oTime = historicalLabels.elementAt(j);
					String historical = null;

					if ((oTime != null) && 
					    (historyAttr != null) && 
					    (historyAttr instanceof Attribute))
					{
						historical = historyAttr.format(oTime, false);
					}

					if (historical != null)
					{
						label = label + "(" + historical + ")";
					}
				}

				JCChartLabel cl = new JCChartLabel(label);
				JLabel label2 = (JLabel)cl.getComponent();

				cl.setDataView(dv);
				cl.setDataIndex(new JCDataIndex(j, series));
				// The label is attached to the data point and shows only while the mouse dwells
				// there. mouseMoved swaps it to a coordinate-attached label while it is pinned.
				cl.setAttachMethod(3);
				cl.setDwellLabel(true);

				label2.setBorder(BorderFactory.createBevelBorder(
					BevelBorder.RAISED));
				label2.setOpaque(true);
				label2.setBackground(
				  series.getStyle().getFillColor().brighter());
				cl.setComponent(label2);

				labelMgr.addChartLabel(cl);
			}
		}

		chart.setBatched(false);
		return built;
	}

	/**
	 * Forwards the event to the chart, then picks the nearest point of data view 0. A miss
	 * (non-zero distance) puts any pinned label back into dwell mode. A hit on a new point
	 * restores the old label and pins the new point's label at the mouse position. displayedLabel
	 * and displayedLabelIndex track the one pinned label.
	 */
	public void mouseMoved(MouseEvent e)
	{
		chart.mouseMoved(e);

		Point point = e.getPoint();
		
		JCDataIndex index = chart.pick(point, chart.getDataView(0));

		if (index != null)
		{
			int distance = index.getDistance();
			JCChartLabelManager labelMgr = chart.getChartLabelManager();

			if (distance != 0)
			{
				if ((displayedLabelIndex != -1) && (displayedLabel != null))
				{
					displayedLabel.setDwellLabel(true);
					labelMgr.setChartLabels(displayedLabelIndex, displayedLabel);
					displayedLabel = null;
					displayedLabelIndex = -1;
				}
				return;
			}

			chart.setBatched(true);

			ChartDataViewSeries series = index.getSeries();
			int seriesIndex = index.getSeriesIndex();
			int pointIndex = index.getPoint();
			int firstIndex = series.getFirstPoint();
			int lastIndex = series.getLastPoint();
			int plotPoints = lastIndex - firstIndex + 1;

			int numLabels = labelMgr.getNumChartLabels();
		
			if (numLabels > 0)
			{
				JCChartLabel cl = null;
				int labelIndex = -1;

				// Example: a series plotting points 0 to 4 gives plotPoints 5, so point 3 of
				// series 2 maps to label 13. This matches the order in which buildFlyOverText
				// added the labels.
				labelIndex = (plotPoints * seriesIndex)+pointIndex;
				cl = labelMgr.getChartLabels(labelIndex);

				// Moving within the same point leaves its label pinned without rebuilding it.
				if (labelIndex != displayedLabelIndex)
				{
					Point downRight = new Point(5, -5);
					Point upLeft = new Point(-5, 5);

					if ((displayedLabelIndex != -1) && (displayedLabel != null))
					{
						displayedLabel.setDwellLabel(true);
						labelMgr.setChartLabels(displayedLabelIndex, 
							displayedLabel);
						displayedLabel = null;
						displayedLabelIndex = -1;
					}

					if (labelIndex != -1)
					{
						JComponent comp = cl.getComponent();
						comp.setBorder(BorderFactory.createBevelBorder(
							BevelBorder.RAISED));
						comp.setOpaque(true);
						comp.setBackground(
							series.getStyle().getFillColor().brighter());
						cl.setComponent(comp);

						cl.setDataView(chart.getDataView(0));
						cl.setDwellLabel(false);
						cl.setAttachMethod(1);
						cl.setCoord(point);
						cl.setAnchor(8);
						cl.setOffset(upLeft);

						Point labelCoord = cl.getCoord();
						int labelWidth = comp.getWidth();

						// keep the label inside the chart's left edge
						if ((labelCoord.x - labelWidth) < 0)
						{
							cl.setAnchor(1);
							cl.setOffset(downRight);
						}

						labelMgr.setChartLabels(labelIndex, cl);
						displayedLabel = cl;
						displayedLabelIndex = labelIndex;	
						cl = null;
						comp = null;
					}

				}

			}

			series = null;
			chart.setBatched(false);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		chart.mouseDragged(e);
	}

  	// factory for creating ToolBarAdapter
	public ToolBarAdapter buildToolBar() 
	{ 
		if (requestHelper != null)
			toolBar = requestHelper.buildToolBar(); 

		return toolBar; 
	}

	/**
	 * Adds the state listener, two more event triggers, the pick listener, and this adapter as a
	 * mouse motion listener. deregisterComponentListeners undoes each step, and cleanup repeats
	 * the same removals.
	 */
	public void registerComponentListeners()
	{
		super.registerComponentListeners();

		addPBasedListener(chartPropListener = new ChartPropertyListener());

		if (chart != null)
		{
			chart.setTrigger(2, new EventTrigger(0, 4));
			chart.setTrigger(3, new EventTrigger(4, 4));
			chart.addPickListener(chartPickListener = 
				new ChartPickListener());

			chart.addMouseMotionListener(this);
		}
	}

	public void deregisterComponentListeners()
	{
		if (chartPropListener != null)
			removePBasedListener(chartPropListener);

		if (chartPickListener != null)
		{
			chart.removeTrigger(2);
			chart.removeTrigger(3);
			chart.removePickListener(chartPickListener);
		}

		if (chart != null)
			chart.removeMouseMotionListener(this);

		super.deregisterComponentListeners();
	}

	/**
	 * On a desktop client, Alt with a double-click lets the user change the chart and adds trigger
	 * 4; the base handling then runs.
	 */
	protected void leftMouseDoubleClick(AdapterInputEvent ev)
	{
		InputEvent event = ev.getEvent();

		if (CNPGlobalAppContext.isDesktopClient())
		{
			if (event.isAltDown())
			{
				if (chart != null)
				{
					chart.setAllowUserChanges(true);
					chart.setTrigger(4, new EventTrigger(4, 6));
				}
			}
		}

		super.leftMouseDoubleClick(ev);
	}

	/**
	 * After the base handling, pushes the current context. When the workspace gives a context pool
	 * and the last pick produced a PBased object, it adds the picked point under the empty name
	 * and the picked object under kfw.CurrentObject. The picked object, which may be null or this
	 * adapter, becomes the cursored object. Returns early when there is no workspace.
	 */
	protected void rightMouseReleased(AdapterInputEvent ev) 
	{ 
		super.rightMouseReleased(ev);

		PropertyContextPool pool = null;
		Workspace workspace = getWorkspace();

		if(workspace == null)
			return;
		try { pool = workspace.getModelContext(); } catch(Exception exception) { }
		// Push the current context
		pushCurrentContext();
		// Operate only on pickedObject
		if(pool != null) {
			if(pickedObject instanceof PBased) {
				pool.addChildContext("", (PBased)pickedPoint);
				pool.addChildContext("kfw.CurrentObject", (PBased)pickedObject);
			}
		}
		// Set picked object as current object
		setCursoredObject(pickedObject);
	}


	/**
	 * Releases listeners, triggers, toolbar, request helper, panes and data view 0. It then nulls
	 * the column ids, picks, pinned label, helpers, panes and listeners, and finally chart. After
	 * this, methods that dereference chart cannot be called.
	 */
	public void cleanup()
	{
		super.cleanup();

		if (toolBar != null)
			toolBar.cleanup();

		if (requestHelper != null)
			requestHelper.cleanup();

		if (chartPickListener != null)
		{
			chart.removePickListener(chartPickListener);
			chart.removeTrigger(2);
			chart.removeTrigger(3);
		}
		if (scrollPane != null)
		{
			scrollPane.removeAll();
			scrollPane.setUI(null);
		}
		if (basePane != null)
			basePane.removeAll();
		if (chartPropListener != null)
			removePBasedListener(chartPropListener);

		if (toolBar != null)
			toolBar.cleanup();

		if (scrollPane != null)
			scrollPane.removeAll();
		if (basePane != null)
			basePane.removeAll();

		if (requestHelper != null)
			requestHelper.cleanup();

		if (chart != null)
		{
			chart.removeDataView(0);
			chart.setDataView(null);
			chart.removeMouseMotionListener(this);
			chart.removeAll();
		}

		categoryColumnId = null;
		historyColumnId = null;
		displayedLabel = null;
		historyAttr = null;
		pickedObject = null;
		pickedPoint = null;

		toolBar = null;
		requestHelper = null;

		scrollPane = null;
		basePane = null;
		chartPropListener = null;
		chartPickListener = null;
		toolBar = null;
		scrollPane = null;
		basePane = null;
		requestHelper = null;
		chart = null;
	}

	/**
	 * Maps the adapter's chart type 0 to 5 to a data view chart type and keeps the code in
	 * chartType; types 0 and 2 give the same data view type. Any other value restores chartType to
	 * its previous value and returns false. Example: setChartType(9) returns false and leaves the
	 * view unchanged.
	 */
	public boolean setChartType(int type) 
	{
		int orig = chartType;
		boolean status = true;

		chartType = type;
		ChartDataView dv = chart.getDataView(0);

		switch (chartType)
		{
			case 0:
				dv.setChartType(9);
				break;
			case 1:
				dv.setChartType(10);
				break;
			case 2:
				dv.setChartType(9);
				break;
			case 3:
				dv.setChartType(11);
				break;
			case 4:
				dv.setChartType(0);
				break;
			case 5:
				dv.setChartType(8);
				break;

			default:
				chartType = orig;
				status = false;
				break;
		}
	
		return status;
	}

	public int getChartType() { return chartType; }

	public boolean getChartEffect() { return effect; }

	public void setInfoFromState()
	{
		setChartTypeFromState();

		set3DEffectFromState();
	}
	
	/**
	 * Property -4201 must hold an Integer. chartType is assigned before setChartType runs, so an
	 * out-of-range stored value stays in chartType while the data view type is left unchanged.
	 */
	public void setChartTypeFromState() 
	{ 
		PBasedModel state = (PBasedModel)getState();
		chartType =
		((Integer)state.getProperty("-4201", 
				 	  true)).intValue();

		setChartType(chartType); 
	}

	/**
	 * A value of -999 leaves that setting unchanged. effect is stored regardless and is what
	 * getChartEffect returns.
	 */
	public void set3D(boolean effect, int depth, int rotation, int elevation)
	{
		chart.setBatched(true);
		this.effect = effect;

		JCChartArea chartArea = chart.getChartArea();

		if (depth != -999)
			chartArea.setDepth(depth);

		if (rotation != -999)
			chartArea.setRotation(rotation);

		if (elevation != -999)
			chartArea.setElevation(elevation);

		chart.setBatched(false);
	}

	protected void set3DEffectFromState() 
	{
		return;
  	}

	/**
	 * With the 3D flag -4202 off, depth, rotation and elevation are all 0. With it on, the stored
	 * values -4250, -4248 and -4249 are used, falling back to the arguments when all three are 0
	 * or all are missing. Example: stored 10, 0, 0 are kept; stored 0, 0, 0 with arguments 20, 30,
	 * 40 give 20, 30, 40. A mix keeps -999 for missing values, which set3D then skips.
	 */
	public void set3DEffectFromState(int depth2, int rotation2, int elevation2) 
	{
		int elevation = -999;
		int rotation = -999;
		int depth = -999;

		boolean effect3D = false;

		PBasedModel state = (PBasedModel)getState();
		Boolean b = (Boolean)state.getProperty("-4202", true);

		if (b != null)
			effect3D  = b.booleanValue();

		if (effect3D == false)
		{
			depth = 0;
			rotation = 0;
			elevation = 0;
		}
		else
		{
			Integer integerDepth = (Integer)state.getProperty("-4250", true);
			Integer integerRotation = (Integer)state.getProperty("-4248", true);
			Integer integerElevation = (Integer)state.getProperty("-4249", true);

			if (integerDepth != null)
				depth = integerDepth.intValue();

			if (integerRotation != null)
				rotation = integerRotation.intValue();

			if (integerElevation != null)
				elevation = integerElevation.intValue();

			// fall back to the given values when nothing usable is stored
			if (((depth == 0) && (rotation == 0) && (elevation == 0)) || 
			    ((depth == -999) && (rotation == -999) && 
			     (elevation == -999)))
			{
				depth = depth2;
				rotation = rotation2;
				elevation = elevation2;
			}
		}

		set3D(effect3D, depth, rotation, elevation);
  	}

	/**
	 * Only a JLabel header gets text, font, visibility and border. Text goes through
	 * resolveExpression; errors are ignored and a null result shows as empty. Null text shows a
	 * single space. A font needs a name, a non-negative style and a non-negative size. The border
	 * changes only while visible, so a hidden header keeps its old border.
	 */
	public void setHeader(boolean isVisible, boolean drawBorder, 
		String text, String fontName, int fontStyle, int fontSize)
	{
		JComponent hObj = chart.getHeader();
		
		if (hObj instanceof JLabel)
		{
			if (text != null)
			{
				//resolve header text expressions
				try
				{
					text = resolveExpression(text);
				}
				catch(Exception exp)
				{
				}

				if (text == null)
					text = "";
				
				((JLabel)hObj).setText(text);

				if ((fontName != null) && (fontStyle >= 0) && (fontSize >= 0))
				{
					Font font = new Font(fontName, fontStyle, fontSize);		
					((JLabel)hObj).setFont(font);
				}
			}
			else
				((JLabel)hObj).setText(" ");

			((JLabel)hObj).setVisible(isVisible);

			if (isVisible)  
			{
				if (drawBorder)
					((JLabel)hObj).setBorder(HEADER_BORDER_TYPE);
				else
					((JLabel)hObj).setBorder(null);
			}
		}

		chart.setHeader(hObj);
	}

	/**
	 * Defaults are hidden, no border, TimesRoman, style 1 and size 16. The header text comes from
	 * this adapter's own -1022 property, not from the state, and is empty when that is null.
	 */
	public void setHeaderFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		Boolean isVisible = 
			(Boolean)state.getProperty("-4203", true);
		if (isVisible == null)
			isVisible = new Boolean(false);

		Boolean drawBorder = 
			(Boolean)state.getProperty("-4204", true);
		if (drawBorder == null)
			drawBorder = new Boolean(false);

		String defaultValue = (String)getProperty("-1022", true);
		if (defaultValue == null)
			defaultValue = "";

		String fontName = (String)state.getProperty("-4206", true);
		if (fontName == null)
			fontName = "TimesRoman";

		Integer fs = (Integer)state.getProperty("-4208", true);
		if (fs == null)
			fs = new Integer(1);

		Integer fSize = (Integer)state.getProperty("-4207", true);
		if (fSize == null)
			fSize = new Integer(16);

		setHeader(isVisible.booleanValue(), drawBorder.booleanValue(), 
				defaultValue, fontName, fs.intValue(), fSize.intValue());
	}

	/**
	 * Works like setHeader without a border, but resolveExpression errors are not caught and the
	 * font size must be above zero. Visibility is set even when the footer is not a JLabel.
	 */
	public void setFooter(boolean isVisible, String text, 
		String fontName, int fontStyle, int fontSize)
	{
		JComponent fObj = chart.getFooter();

		if (fObj instanceof JLabel)
		{
			if (text != null)
			{
				//resolve footer text expressions
				text = resolveExpression(text);
				if (text == null)
					text = "";

				((JLabel)fObj).setText(text);

				if ((fontName != null) && (fontStyle >= 0) && (fontSize > 0))
				{
					Font font = new Font(fontName, fontStyle, fontSize);		
					((JLabel)fObj).setFont(font);
				}
			}
			else
				((JLabel)fObj).setText(" ");
		}

		fObj.setVisible(isVisible);

		chart.setFooter(fObj);
	}

	/**
	 * The initial values act as defaults only in the two getProperty calls that accept one. Text
	 * and font use the other form; a null text shows a space and a null font name leaves the font
	 * unchanged.
	 */
	public void setFooterFromState()
	{
		Boolean isVisible = new Boolean(false);
		String text = "";
		String font = "TimesRoman";
		Integer fontSize = new Integer(16);
		Integer fontStyle = new Integer(1);

		PBasedModel state = (PBasedModel)getState();
		isVisible = (Boolean)state.getProperty("-4209", isVisible);
		text = (String)state.getProperty("-4210", true);
		font = (String)state.getProperty("-4211", true);
		fontStyle = (Integer)state.getProperty("-4213", fontStyle);
		fontSize = (Integer)state.getProperty("-4212", fontSize);

		setFooter(isVisible.booleanValue(), text, font, fontStyle.intValue(), fontSize.intValue());
	}

	/**
	 * Names each series of data view 0 from the chart model by position, skipping null series.
	 */
	public void setSeriesNames(JCLabelledChartModel chartModel)
	{
		ChartDataView dv = chart.getDataView(0);
		int count = dv.getNumSeries();

		for (int i = 0; i < count; i++)
		{
			ChartDataViewSeries series = dv.getSeries(i);

			if (series != null)
				series.setName(chartModel.getSeriesName(i));
		}
	}

	/**
	 * Maps a stored position 0 to 7 to a legend anchor; any other value gets the same anchor as 0.
	 * The border changes only while visible. The font changes only with a name, a non-negative
	 * style and a positive size.
	 */
	public void setLegend(boolean isVisible, boolean drawBorder, int position, 
		String fontName, int fontType, int fontSize)	
	{
		JCLegend legend = chart.getLegend();

		int dataPosition = 1;
		int chartPosition = position;

		// map the stored legend position to a legend anchor
		if (chartPosition == 2)
			dataPosition = 16;
		else if (chartPosition == 1)
			dataPosition = 17; 
		else if (chartPosition == 0)
			dataPosition = 1; 
		else if (chartPosition == 7)
			dataPosition = 33; 
		else if (chartPosition == 6)
			dataPosition = 32; 
		else if (chartPosition == 5)
			dataPosition = 34; 
		else if (chartPosition == 4)
			dataPosition = 2; 
		else if (chartPosition == 3)
			dataPosition = 18; 

		if (legend != null)
		{
			legend.setAnchor(dataPosition);
			legend.setVisible(isVisible);

			if (isVisible)  
			{
				if (drawBorder)
					legend.setBorder(LEGEND_BORDER_TYPE);
				else
					legend.setBorder(null);
			}

			if ((fontName != null) && (fontType >= 0) && (fontSize > 0))
				legend.setFont(new Font(fontName, fontType, fontSize));
		}

		chart.setLegend(legend);
	}

	/**
	 * All six legend properties must be present, because each result is unboxed; the defaults
	 * above are overwritten before use.
	 */
	public void setLegendFromState()
	{
		Boolean isVisible = new Boolean(false);
		Boolean drawBorder = new Boolean(false);
		Integer position = new Integer(0);
		String font = "TimesRoman";
		Integer fType = new Integer(0);
		Integer fSize = new Integer(10);

		PBasedModel state = (PBasedModel)getState();
		isVisible = (Boolean)state.getProperty("-4214", true);
		drawBorder = (Boolean)state.getProperty("-4215", true);
		position = (Integer)state.getProperty("-4216", true);
		font = (String)state.getProperty("-4217", true);
		fType = (Integer)state.getProperty("-4219", true);
		fSize = (Integer)state.getProperty("-4218", true);
			
		setLegend(isVisible.booleanValue(), drawBorder.booleanValue(), position.intValue(), font, 
			fType.intValue(), fSize.intValue());	
	}

	/**
	 * Applies a label and/or a colour to the series of data view 0 named name. Does nothing when
	 * name is null or when both values are null. An empty view hides the legend instead; the -1
	 * font values make setLegend leave the font alone.
	 */
	public void setLegendLabel(String name, String label, String colorStr)
	{
		if ((name == null) || ((label == null) && (colorStr == null)))
			return;

		ChartDataView dv = chart.getDataView(0);
		ChartDataViewSeries series = null;

		if (dv != null)
		{
			if (dv.getNumSeries() == 0)
				setLegend(false, false, 0, null, -1, -1);
			else
			{
				int index = dv.getSeriesIndex(name);
				series = dv.getSeries(index);

				if (series != null)
				{
					if (label != null)
					{
						series.setLabel(label); 
					}

					if (colorStr != null) 
					{
						Color c = Colors.parseColor(colorStr);
						JCChartStyle style = series.getStyle();

						// Line charts (type 4) set the line colour and a brighter symbol colour;
						// other types set the fill colour.
						if (chartType == 4)
						{
							style.setLineColor(c);
							style.setSymbolColor(style.getLineColor().brighter());
						}
						else
							style.getFillStyle().setColor(c); 
					}
					
					series = null;
				}
			}
		}
	}

	/**
	 * Pushes each stored ChartSeries into the chart. Names are cleaned of control characters with
	 * flag false and labels with flag true, the same label cleaning isLegendLabelChanged uses.
	 */
	public void setLegendLabelFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		Vector list = (Vector)state.getProperty("-4220", true);
		String id2 = null;
		String label2 = null;
		String color2 = null;
		String label = null;
		String color = null;
		String id = null;

		if (list != null)
		{
			int size = list.size();

			for (int i = 0; i < size; i++)
			{
				ChartSeries series = 
					(ChartSeries)list.elementAt(i);

				id2 = series.getName();
				label2 = series.getLabel();
				color2 = series.getColor();
				id = ChartUtility.removeControlCharacters(id2, false);
				label = ChartUtility.removeControlCharacters(label2, true);
				color = color2;

				setLegendLabel(id, label, color);
			}
		}
	}

	/**
	 * Builds the first legend list from data view 0. The series named by bundle key KFWz001 takes
	 * the chart area background. A series with a name or a label takes ChartSeries.SeriesColors at
	 * colorIndex, with any missing part written as "null". A series with neither is left out but
	 * still advances colorIndex. Example: 3 series, the second with neither, give 2 entries
	 * coloured with indexes 0 and 2. The index wraps at ChartSeries.DefaultColors.length.
	 */
	public void createStateFromLegendLabel()
	{
		ChartDataView dv = chart.getDataView(0);

		if (dv != null)
		{
			int numSeries = dv.getNumSeries();

			if (numSeries > 0)
			{
				Vector list = new Vector();
				ChartDataViewSeries series = null;
				String name = null;
				String label = null;
				int colorIndex = 0;

				for (int i = 0; i < numSeries; i++)
				{
					series = dv.getSeries(i);
					name = series.getName();
					label = series.getLabel();

					Bundle bundle = KfwBundle.getBundle();

					// this series takes the chart area background
					if ((name != null) && 
					    (name.equals(bundle.getString(
					     "KFWz001")) == true))
					{
						Color bg = chart.getChartArea().getBackground();
						list.addElement(
							new ChartSeries(name, 
							label, 
							Colors.buildColorString(bg)));
					}
					else if (((name == null) && (label != null)) || 
						 ((name != null) && (label == null)) || 
						 ((name != null) && (label != null)) 
						)
					{
						if (name == null)
							name = "null";
						if (label == null)
							label = "null";

						Color c = 
						(Color)ChartSeries.SeriesColors.at(colorIndex);
						list.addElement(new ChartSeries(name, label, 
							Colors.buildColorString(c)));
					}

					colorIndex++;

					if (colorIndex >= ChartSeries.DefaultColors.length)
 						colorIndex = 0;
				}

				getState().putProperty("-4220", list);
			}
		}
	}

	/**
	 * Applies grid, title and annotation settings to axis and returns the same axis. Grid width
	 * and colour are set only when lines are shown. Orientation 1 gives rotation 0, 2 gives
	 * rotation 1, and other values keep the current rotation. Fonts need a name, a non-negative
	 * style and a positive size. A null title shows a space.
	 */
	public JCAxis setAxis(JCAxis axis, boolean drawLines, 
		boolean isVisible, String axisTitle, 
		String titleFontName, int titleFontStyle, int titleFontSize, 
		int titleFontOrient, String tickFontName, 
		int tickFontStyle, int tickFontSize, int tickFontOrient)
	{
		JCChartStyle gridStyle = axis.getGridStyle();
		chart.getChartArea();
		JCAxisTitle title2 = axis.getTitle();

		if (drawLines)
		{
			gridStyle.setLineWidth(1);
			gridStyle.setLineColor(Colors.chartGrid());
		}

		axis.setGridVisible(drawLines);

		if (axisTitle != null)
			title2.setText(axisTitle);
		else
			title2.setText(" ");

		if ((titleFontName != null) && (titleFontStyle >= 0) && 
		    (titleFontSize > 0))
		{
			Font titleFont = new Font(titleFontName, 
				titleFontStyle, titleFontSize);
			title2.setFont(titleFont);
		}

		title2.setVisible(isVisible);

		if (titleFontOrient == 1)
			title2.setRotation(0);
		else if (titleFontOrient == 2)
			title2.setRotation(1);

		axis.setTitle(title2);

		if ((tickFontName != null) && (tickFontStyle >= 0) && 
		    (tickFontSize > 0))
		{
			Font annotationFont = 
				new Font(tickFontName, tickFontStyle, tickFontSize);
			axis.setFont(annotationFont);
		}

		if (tickFontOrient == 1)
			axis.setAnnotationRotation(0);
		else if (tickFontOrient == 2)
			axis.setAnnotationRotation(1);

		return axis;
	}

	/**
	 * All twelve x-axis properties must be stored, since the Integer and Boolean values are
	 * unboxed. An inverted view places the x title by its orientation, while a normal view always
	 * uses placement 32. setYAxisFromState applies the mirror image of this rule.
	 */
	public void setXAxisFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		Boolean showGridLines = 
		(Boolean)state.getProperty("-4221", true);
		Boolean showTitle = 
		(Boolean)state.getProperty("-4223", true);
		String text = 
		(String)state.getProperty("-4224", true);
		String titleFont = 
		(String)state.getProperty("-4225", true);
		int titleFontType = 
		((Integer)state.getProperty("-4227", true)).intValue();
		int titleFontSize = 
		((Integer)state.getProperty("-4226", true)).intValue();
		int titleOrient = ((Integer)state.getProperty("-4228", true)).intValue();
		String textFont = 
		(String)state.getProperty("-4229", true);
		int textFontType = 
		((Integer)state.getProperty("-4231", true)).intValue();
		int textFontSize = 
		((Integer)state.getProperty("-4230", true)).intValue();
		int tickOrient = ((Integer)state.getProperty("-4232", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		axis = setAxis(axis, showGridLines.booleanValue(), showTitle.booleanValue(), text, 
			titleFont, titleFontType, titleFontSize, titleOrient, textFont, textFontType, 
			textFontSize, tickOrient);

		JCAxisTitle title = axis.getTitle();

		if (dv.isInverted() == true)
		{
			if (titleOrient == 1)
				title.setPlacement(18);
			else if (titleOrient == 2)
				title.setPlacement(2);
		}
		else
			title.setPlacement(32);

		dv.setXAxis(axis);		
	}

	public void setYAxisFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		Boolean showGridLines = 
		(Boolean)state.getProperty("-4222", true);
		Boolean showTitle = 
		(Boolean)state.getProperty("-4233", true);
		String text = 
		(String)state.getProperty("-4234", true);
		String titleFont = 
		(String)state.getProperty("-4235", true);
		int titleFontType = 
		((Integer)state.getProperty("-4237", true)).intValue();
		int titleFontSize = 
		((Integer)state.getProperty("-4236", true)).intValue();
		int titleOrient = ((Integer)state.getProperty("-4238", true)).intValue();
		String textFont = 
		(String)state.getProperty("-4239", true);
		int textFontType = 
		((Integer)state.getProperty("-4241", true)).intValue();
		int textFontSize = 
		((Integer)state.getProperty("-4240", true)).intValue();
		int tickOrient = ((Integer)state.getProperty("-4242", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		axis = setAxis(axis, showGridLines.booleanValue(), showTitle.booleanValue(), text, 
			titleFont, titleFontType, titleFontSize, titleOrient, textFont, textFontType, 
			textFontSize, tickOrient);

		JCAxisTitle title = axis.getTitle();

		if (dv.isInverted() == true)
			title.setPlacement(32);
		else
		{
			if (titleOrient == 1)
				title.setPlacement(18);
			else if (titleOrient == 2)
				title.setPlacement(2);
		}

		dv.setYAxis(axis);		
	}

	/**
	 * Inversion is set first because both title placements read dv.isInverted().
	 */
	public void setAxesFromState()
	{
		setInvertXYAxisFromState();
		setXAxisFromState();
		setYAxisFromState();
	}

	public void setShowHeaderFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		boolean visible = ((Boolean)state.getProperty("-4203", true)).booleanValue();

		JComponent header = chart.getHeader();

		if (header != null)
			header.setVisible(visible);

		chart.setHeader(header);
	}

	/**
	 * A border is added only when the flag is on; otherwise any border is removed. Visibility is
	 * re-applied from -4203 at the same time.
	 */
	public void setShowHeaderBorderFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		boolean border = ((Boolean)state.getProperty("-4204", true)).booleanValue();
		boolean visible = ((Boolean)state.getProperty("-4203", true)).booleanValue();

		JComponent header = chart.getHeader();

		if ((header != null) && (border == true))
			header.setBorder(HEADER_BORDER_TYPE);
		else
			header.setBorder(null);

		header.setVisible(visible);

		chart.setHeader(header);
	}

	/**
	 * Reads the text from this adapter's own -1022 property, as setHeaderFromState does. Unlike
	 * setHeader, errors from resolveExpression are not caught here.
	 */
	public void setHeaderTextFromState()
	{
		String headerText = (String)getProperty("-1022", true);

		JComponent header = chart.getHeader();

		if (header instanceof JLabel)
		{
			String text = resolveExpression(headerText);

			((JLabel)header).setText(text);
		}
		else
		{
			((JLabel)header).setText(" ");
		}

		chart.setHeader(header);
	}

	/**
	 * The font is applied only to a JLabel header with a name, a style of at least 0 and a size of
	 * at least 0, the same test setHeader uses.
	 */
	public void setHeaderFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String name = (String)state.getProperty("-4206", true);
		int style = ((Integer)state.getProperty("-4208", true)).intValue();
		int size = ((Integer)state.getProperty("-4207", true)).intValue();
		JComponent header = chart.getHeader();

		if (header instanceof JLabel)
		{
			if ((name != null) && (style >= 0) && (size >= 0))
			{
				header.setFont(new Font(name, style, size));
				chart.setHeader(header);
			}
		}
	}

	/**
	 * Footer visibility changes here only for a JLabel footer, unlike setFooter.
	 */
	public void setShowFooterFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		boolean visible = ((Boolean)state.getProperty("-4209", true)).booleanValue();
		JComponent footer = chart.getFooter();

		if (footer instanceof JLabel)
		{
			footer.setVisible(visible);

			chart.setFooter(footer);
		}
	}

	/**
	 * The stored footer text is set as is, without resolveExpression, unlike setFooter.
	 */
	public void setFooterTextFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String footerText = (String)state.getProperty("-4210", true);

		JComponent footer = chart.getFooter();

		if (footer instanceof JLabel)
		{
			if (footerText != null)
				((JLabel)footer).setText(footerText);
			else	
				((JLabel)footer).setText(" ");

			chart.setFooter(footer);
		}
	}

	public void setFooterFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String name = (String)state.getProperty("-4211", true);
		int style = ((Integer)state.getProperty("-4213", true)).intValue();
		int size = ((Integer)state.getProperty("-4212", true)).intValue();

		JComponent footer = chart.getFooter();

		if ((footer != null) && (name != null) && (style >= 0) && (size > 0))
			footer.setFont(new Font(name, style, size));

		chart.setFooter(footer);
	}

	public void setShowLegendFromState()
	{	
		PBasedModel state = (PBasedModel)getState();
		boolean visible = ((Boolean)state.getProperty("-4214", true)).booleanValue();

		JCLegend legend = chart.getLegend();

		legend.setVisible(visible);
		chart.setLegend(legend);
	}

	public void setShowLegendBorderFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		boolean border = ((Boolean)state.getProperty("-4215", true)).booleanValue();

		JCLegend legend = chart.getLegend();

		if (border)
			legend.setBorder(LEGEND_BORDER_TYPE);
		else
			legend.setBorder(null);

		chart.setLegend(legend);
	}

	public void setLegendFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String name = (String)state.getProperty("-4217", true);
		int style = ((Integer)state.getProperty("-4219", true)).intValue();
		int size = ((Integer)state.getProperty("-4218", true)).intValue();

		JCLegend legend = chart.getLegend();

		if ((name != null) && (style >= 0) && (size > 0))
			legend.setFont(new Font(name, style, size));

		chart.setLegend(legend);
	}

	/**
	 * Uses the same position-to-anchor mapping as setLegend, so the two must change together.
	 */
	public void setLegendPositionFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		int position = ((Integer)state.getProperty("-4216", true)).intValue();

		JCLegend legend = chart.getLegend();

		int anchor = 1;

		// map the stored legend position to a legend anchor
		if (position == 2)
			anchor = 16;
		else if (position == 1)
			anchor = 17; 
		else if (position == 0)
			anchor = 1; 
		else if (position == 7)
			anchor = 33; 
		else if (position == 6)
			anchor = 32; 
		else if (position == 5)
			anchor = 34; 
		else if (position == 4)
			anchor = 2; 
		else if (position == 3)
			anchor = 18; 

		legend.setAnchor(anchor);
		chart.setLegend(legend);
	}

	/**
	 * Orientation defaults to 1 when -4228 is missing. Placement follows the inverted/normal rule
	 * of setXAxisFromState, and rotation follows setAxis.
	 */
	public void setXAxisTitleOrientFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		int titleOrient = 1;
		Integer val = (Integer)state.getProperty("-4228", true);

		if (val != null)
			titleOrient = val.intValue();

		ChartDataView dv = chart.getDataView(0);

		JCAxis axis = dv.getXAxis();
		JCAxisTitle title = axis.getTitle();

		if (dv.isInverted() == true)
		{
			if (titleOrient == 1)
				title.setPlacement(18);
			else if (titleOrient == 2)
				title.setPlacement(2);
		}
		else
			title.setPlacement(32);

		if (titleOrient == 1)
			title.setRotation(0);
		else if (titleOrient == 2)
			title.setRotation(1);

		axis.setTitle(title);
		dv.setXAxis(axis);
	}

	/**
	 * Tick orientation defaults to 1 for the x axis. Values 1 and 2 set rotations 0 and 1; other
	 * values leave the rotation unchanged.
	 */
	public void setXAxisTickOrientFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		int labelOrient = 1;
		Integer val = (Integer)state.getProperty("-4232", true);

		if (val != null)
			labelOrient = val.intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		if (labelOrient == 1)
			axis.setAnnotationRotation(0);
		else if (labelOrient == 2)
			axis.setAnnotationRotation(1);

		dv.setXAxis(axis);
	}

	public void setShowXAxisGridFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		Boolean showGridLines = 
		(Boolean)state.getProperty("-4221", true);

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		axis.setGridVisible(showGridLines.booleanValue());
		dv.setXAxis(axis);
	}

	public void setShowXAxisTitleFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		boolean showTitle = 
		((Boolean)state.getProperty("-4223", true)).booleanValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		JCAxisTitle title = axis.getTitle();

		title.setVisible(showTitle);
		axis.setTitle(title);
		dv.setXAxis(axis);
	}

	public void setXAxisTitleTextFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String text = 
		(String)state.getProperty("-4224", true);
		boolean showTitle = 
		((Boolean)state.getProperty("-4223", true)).booleanValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		JCAxisTitle title = axis.getTitle();

		if (text != null)
			title.setText(text);
		else
			title.setText(" ");

		title.setVisible(showTitle);
		axis.setTitle(title);
		dv.setXAxis(axis);
	}

	public void setXAxisTitleFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String titleFont = 
		(String)state.getProperty("-4225", true);
		int titleFontType = 
		((Integer)state.getProperty("-4227", true)).intValue();
		int titleFontSize = 
		((Integer)state.getProperty("-4226", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		JCAxisTitle title = axis.getTitle();

		if ((titleFont != null) && (titleFontType >= 0) && 
		    (titleFontSize > 0))
		{
			Font titleFont2 = new Font(titleFont, titleFontType, 
					titleFontSize);
			title.setFont(titleFont2);
		}

		axis.setTitle(title);
		dv.setXAxis(axis);
	}

	public void setXAxisTickFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String tickFont = 
		(String)state.getProperty("-4229", true);
		int tickFontType = 
		((Integer)state.getProperty("-4231", true)).intValue();
		int tickFontSize = 
		((Integer)state.getProperty("-4230", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getXAxis();

		if ((tickFont != null) && (tickFontType >= 0) && 
		    (tickFontSize > 0))
			axis.setFont(new Font(tickFont, tickFontType, tickFontSize));

		dv.setXAxis(axis);
	}

	public void setInvertXYAxisFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		boolean inverted = 
		((Boolean)state.getProperty("-4243", true)).booleanValue();

		ChartDataView dv = chart.getDataView(0);
		dv.setInverted(inverted);
	}

	/**
	 * For the y axis, title and tick orientation default to 2 when unset. Placement is the mirror
	 * of the x axis rule.
	 */
	public void setYAxisTitleOrientFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		int titleOrient = 2;
		Integer val = (Integer)state.getProperty("-4238", true);

		if (val != null)
			titleOrient = val.intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		JCAxisTitle title = axis.getTitle();

		if (dv.isInverted() == true)
			title.setPlacement(32);
		else
		{
			if (titleOrient == 1)
				title.setPlacement(18);
			else if (titleOrient == 2)
				title.setPlacement(2);
		}

		if (titleOrient == 1)
			title.setRotation(0);
		else if (titleOrient == 2)
			title.setRotation(1);

		axis.setTitle(title);
		dv.setYAxis(axis);
	}

	public void setYAxisTickOrientFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		int labelOrient = 2;
		Integer val = (Integer)state.getProperty("-4242", true);

		if (val != null)
			labelOrient = val.intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		if (labelOrient == 1)
			axis.setAnnotationRotation(0);
		else if (labelOrient == 2)
			axis.setAnnotationRotation(1);

		dv.setYAxis(axis);
	}

	public void setShowYAxisGridFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		Boolean showGridLines = 
		(Boolean)state.getProperty("-4222", true);

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		axis.setGridVisible(showGridLines.booleanValue());
		dv.setYAxis(axis);
	}

	/**
	 * Also re-applies placement and rotation, so the title sits correctly when it becomes visible.
	 */
	public void setShowYAxisTitleFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		boolean showTitle = 
		((Boolean)state.getProperty("-4233", true)).booleanValue();
		int titleOrient = 2;
		Integer val = (Integer)state.getProperty("-4238", true);

		if (val != null)
			titleOrient = val.intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		JCAxisTitle title = axis.getTitle();

		if (dv.isInverted() == true)
			title.setPlacement(32);
		else
		{
			if (titleOrient == 1)
				title.setPlacement(18);
			else if (titleOrient == 2)
				title.setPlacement(2);
		}

		if (titleOrient == 1)
			title.setRotation(0);
		else if (titleOrient == 2)
			title.setRotation(1);

		title.setVisible(showTitle);
		axis.setTitle(title);
		dv.setYAxis(axis);
	}

	public void setYAxisTitleTextFromState()
	{
		PBasedModel state = (PBasedModel)getState();

		String titleText = 
		(String)state.getProperty("-4234", true);

		boolean showTitle = 
		((Boolean)state.getProperty("-4233", true)).booleanValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		JCAxisTitle title = axis.getTitle();

		if (titleText != null)
			title.setText(titleText);
		else
			title.setText(" ");

		title.setVisible(showTitle);
		axis.setTitle(title);
		dv.setYAxis(axis);
	}

	public void setYAxisTitleFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String titleFont = 
		(String)state.getProperty("-4235", true);
		int titleFontType = 
		((Integer)state.getProperty("-4237", true)).intValue();
		int titleFontSize = 
		((Integer)state.getProperty("-4236", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		JCAxisTitle title = axis.getTitle();

		if ((titleFont != null) && (titleFontType >= 0) && 
		    (titleFontSize > 0))
		{
			Font titleFont2 = new Font(titleFont, titleFontType, 
				titleFontSize);
			title.setFont(titleFont2);
		}

		axis.setTitle(title);
		dv.setYAxis(axis);
	}

	public void setYAxisTickFontFromState()
	{
		PBasedModel state = (PBasedModel)getState();
		String tickFont = 
		(String)state.getProperty("-4239", true);
		int tickFontType = 
		((Integer)state.getProperty("-4241", true)).intValue();
		int tickFontSize = 
		((Integer)state.getProperty("-4240", true)).intValue();

		ChartDataView dv = chart.getDataView(0);
		JCAxis axis = dv.getYAxis();

		if ((tickFont != null) && (tickFontType >= 0) && 
		    (tickFontSize > 0))
			axis.setFont(new Font(tickFont, tickFontType, tickFontSize));

		dv.setYAxis(axis);
	}

	public String getDefaultColumnId()
	{
		return RequestHelper.getDefaultColumnItem();
	}

	/**
	 * Recomputes categoryColumnId when it is unset or refresh is true; otherwise returns the
	 * cached id. The id comes from the -4052 entry of the -4050 request criteria.
	 * DEFAULT_CATEGORY_LABEL, or no id on a historical request, means the history column id, or
	 * the default column item when there is none. On a non-historical request the default label
	 * means no category. The result is normalised by ChartUtility.getColumnName and sets
	 * hasCategoryLabel. requestHistoryColumnId also refreshes isHistorical, historyAttr and
	 * historyColumnId.
	 */
	public String getCategoryId(boolean refresh)
	{
		if ((categoryColumnId == null) || (refresh == true))
		{
			PropertySet requestCrit = 
				(PropertySet)getState().getProperty("-4050", true);
			String catId = (requestCrit == null) ? null : (String)requestCrit.getProperty("-4052");

			isHistorical = requestHistoryColumnId();

			if ((catId != null) && (catId.length() > 0))
			{
				categoryColumnId = catId;

				// the default label means the history column, if any
				if (catId.equals(ChartConstants.DEFAULT_CATEGORY_LABEL))
				{
					if (isHistorical == true)
					{
						if (historyColumnId != null)
							categoryColumnId = historyColumnId;
						else
							categoryColumnId = getDefaultColumnId();
					}
					else
						categoryColumnId = null;
				}
			}
			else if (isHistorical == true)
			{
				if (historyColumnId != null)
					categoryColumnId = historyColumnId;
				else
					categoryColumnId = getDefaultColumnId();
			}
			else
				categoryColumnId = null;

			categoryColumnId = ChartUtility.getColumnName(categoryColumnId);

			if ((categoryColumnId != null) && 
			    (categoryColumnId.length() > 0))
				hasCategoryLabel = true;
			else
				hasCategoryLabel = false;
		}

		return categoryColumnId;
	}

	/**
	 * Scans columns from last to first, so with duplicate names the last match wins. Each column's
	 * -1020 property, normalised by ChartUtility.getColumnName, is compared with categoryColumnId,
	 * refreshed first. Returns -1 for a null model, no columns, no category or no match.
	 */
	public int findCategoryColumnIndex(PBasedTable model)
	{
		int catIndex = -1;
		int i = 0;
		boolean categoryLabelChanged = false;

		if (model != null)
		{
			Sequence cols = model.getColumns();

			if (cols != null)
			{
				int numCols = cols.size();
				categoryLabelChanged = false;
				getCategoryId(true);

				if ((categoryColumnId != null) && 
				    (categoryColumnId.length() > 0))
				{
					for (i = (numCols - 1); i >= 0; i--)
					{
						Attribute column =   
						  (Attribute)cols.at(i);
						String cName = (String)column.
						  getProperty("-1020");

						cName = ChartUtility.getColumnName(cName);

						if (cName.equals(categoryColumnId) == true)
						{
							categoryLabelChanged = true;
							catIndex = i; 
							break;
						}
					}
				}
			}
		}

		return catIndex;
	}

	/**
	 * Sets historyColumnId from historyAttr's -16003 property, mapping the default column name to
	 * the default column item. It then finds the first column whose normalised -1020 value
	 * matches. On a match, historyAttr becomes that column, so later formatting uses the table's
	 * attribute. Returns -1 when historyAttr is null or nothing matches; model must be non-null
	 * whenever historyAttr is set.
	 */
	public int findHistoryColumnIndex(PBasedTable model)
	{
		int historyIndex = -1;

		if (historyAttr != null)
		{
			String attrName = (String)historyAttr.getProperty("-16003");

			if (attrName.equals(
			    RequestHelper.getDefaultColumnName()) == true)
				historyColumnId = 
					RequestHelper.getDefaultColumnItem();
			else
				historyColumnId = attrName;

			Sequence cols = model.getColumns();
			int sz = cols.size();

			for (int c = 0; c < sz; c++)
			{
				Attribute cObj = (Attribute)cols.at(c);
				String cName = (String)cObj.getProperty("-1020");

				cName = ChartUtility.getColumnName(cName);

				if (cName.equals(historyColumnId) == true)
				{
					historyIndex = c;
					historyAttr = cObj;
					break;
				}
			}
		}

		return historyIndex;
	}

	public String getHistoryColumnId() { return historyColumnId; }

	/**
	 * Asks RequestHelper for the history attribute of the context's model request, using the
	 * current filtered table. On success it stores the attribute in historyAttr and its normalised
	 * -1020 name in historyColumnId, mapping the default column name to the default column item,
	 * and returns true. Otherwise both fields are left unchanged.
	 */
	public boolean requestHistoryColumnId()
	{
		boolean found = false;
		Context context = getContext();

		if (context != null)
		{
			PBasedRequest request = context.getModelRequest();

			if (request != null)
			{
				Attribute dateAttr = 
				  RequestHelper.getAttributeForHistoryQuery(
						request, filteredModel);

				if (dateAttr != null)
				{
					historyAttr = dateAttr;
					historyColumnId = (String)
					historyAttr.getProperty("-1020");
					historyColumnId = ChartUtility.
						getColumnName(historyColumnId);

					if(historyColumnId.equals(
					  RequestHelper.getDefaultColumnName()))
						historyColumnId = 
							RequestHelper.getDefaultColumnItem();

					found = true;
				}
			}
		
			request = null;
		}
		context = null;

		return found;
	}

	/**
	 * Performs the same lookup as requestHistoryColumnId but updates only historyAttr, not
	 * historyColumnId.
	 */
	public boolean isHistorical()
	{
		boolean historical = false;
		Context context = getContext();

		if (context != null)
		{
			PBasedRequest request = context.getModelRequest();

			if (request != null)
			{
				Attribute dateAttr = 
				  RequestHelper.getAttributeForHistoryQuery(
						request, filteredModel);

				if (dateAttr != null)
				{
					historyAttr = dateAttr;
					historical = true;
				}
			}
			request = null;
		}
		context = null;

		return historical;
	}

	/**
	 * True only when the adapter's -4064 property is Boolean true; a missing value counts as
	 * false.
	 */
	public boolean isPreview()
	{
		boolean preview = false;
		Boolean b = (Boolean)getProperty("-4064");
		if ((b != null) && (b.booleanValue() == true))
			preview = true;

		b = null;
		return preview;
	}

	public void dumpModel(PBasedModel table, String title)
	{
		if (table instanceof PBasedTable)
		{
			PBasedTable model = (PBasedTable)table;
			int colCount = model.getColumnCount();
			int numRows = model.getRowCount();

			for (int i = 0; i < colCount; i++) 
			{
				Attribute colDef = (Attribute)model.getColumn(i);

				if (colDef == null)
					continue;

				for (int j = 0; j < numRows; j++) 
				{
				}
			}
		}
	}

	/**
	 * Wraps one row object. When the row is Typed, its -1020 and -1022 properties are copied
	 * through ObjectTypeMgr. getObject returns the wrapped row and getType the fixed type name.
	 */
	public static class ChartRow extends PropertySet implements Typed, 
		ObjectWrapper  
	{
		Object row;

		public ChartRow(Object row)
		{
			this.row = row;
			if(row instanceof Typed) 
			{
				putProperty("-1020", 
					ObjectTypeMgr.getProperty((Typed)row, 
					"-1020"));
				putProperty("-1022", 
					ObjectTypeMgr.getProperty((Typed)row, 
					"-1022"));
			}
		}

		public String getType() 
		{ 
			return "kfw.ChartRow";
		}

		public Object getObject() 
		{ 
			return row; 
		}
	}

	/**
	 * pickedObject and pickedPoint are set by ChartPickListener and read by rightMouseReleased;
	 * each pick first resets both to null.
	 */
	protected transient JCPickListener  chartPickListener;
	protected transient Object          pickedObject;
	protected transient Object          pickedPoint;

	/**
	 * filteredModel is the table passed to updateComponentFromModel, and unfilteredModel is
	 * getModel() at that time. Both feed JCLabelledChartModel, and filteredModel also feeds
	 * getTableRow and the history lookup.
	 */
	protected transient PBasedTable filteredModel;
	protected transient PBasedTable unfilteredModel;
	protected transient boolean isPreview = false;
	protected transient boolean isHistorical = false;
	protected transient boolean hasCategoryLabel = false;

	protected JCChart chart;

	/**
	 * Category and history indexes are -1 when the column is not in that table.
	 */
	protected String categoryColumnId = null;
	protected int categoryUnfilteredIndex = -1;
	protected int categoryFilteredIndex = -1;

	protected Attribute historyAttr = null;
	protected String historyColumnId = null;
	protected int historyUnfilteredIndex = -1;
	protected int historyFilteredIndex = -1;

	/**
	 * chartType holds the adapter's 0-to-5 code, not the data view's type. Type 4 switches series
	 * colouring from fills to lines.
	 */
	protected int chartType;
	protected boolean effect;

	/**
	 * The one fly-over label currently pinned in non-dwell mode and its index in the label
	 * manager, or null and -1 when none is pinned.
	 */
	protected transient JCChartLabel displayedLabel = null;
	protected transient int displayedLabelIndex = -1;

	protected ToolBarAdapter toolBar = null;
	protected RequestHelper requestHelper = null;
	protected JScrollPane scrollPane = null;
	protected JPanel basePane = null;

	protected JCChartAdapter.ChartPropertyListener chartPropListener;

	/**
	 * Maps each changed state property to the setter that applies only that property. It then
	 * invalidates, validates and repaints the chart, even for events it does not handle. Added and
	 * removed properties are treated as changes.
	 */
	protected class ChartPropertyListener implements PBasedModel.Listener 
	{
		public void propertyAdded(PBasedEvent event) 
		{
			propertyChanged(event); 
		}

		public void propertyRemoved(PBasedEvent event) 
		{
			propertyChanged(event); 
		}

		public void propertyChanged(PBasedEvent event)
		{
			String id = null;

			if (event != null)
			{
				// Ids -4052 and -4050 match as substrings through indexOf, so any id containing
				// them triggers a full refreshFromModel; all other ids must match exactly.
				id = (String)event.getPropertyElement("-15030").getValue();

				if (id.equals("-4201") == true)
					setChartTypeFromState();
				else if (id.equals("-4202") == true)
				{
					JCChartAdapter.this.set3DEffectFromState();
				}
				else if (id.equals("-4203") == true)
				{
					JCChartAdapter.this.setShowHeaderFromState();
				}
				else if (id.equals("-4204") == true)
				{
					JCChartAdapter.this.setShowHeaderBorderFromState();
				}
				else if (id.equals("-1022") == true)
				{
					JCChartAdapter.this.setHeaderTextFromState();
				}
				else if ((id.equals("-4206") == true) ||
					 (id.equals("-4207") == true) ||
					 (id.equals("-4208") == true)
					)
				{
				  	JCChartAdapter.this.setHeaderFontFromState();
				}
				else if (id.equals("-4209") == true)
				{
					JCChartAdapter.this.setShowFooterFromState();
				}
				else if (id.equals("-4210") == true)
					JCChartAdapter.this.setFooterTextFromState();
				else if ((id.equals("-4211") == true) ||
					 (id.equals("-4212") == true) ||
					 (id.equals("-4213") == true)
					)
				{
					JCChartAdapter.this.setFooterFontFromState();
				}
				else if (id.equals("-4214") == true)
				{
					JCChartAdapter.this.setShowLegendFromState();
				}
				else if (id.equals("-4215") == true)
				{
					JCChartAdapter.this.setShowLegendBorderFromState();
				}
				else if ((id.equals("-4217") == true) ||
					 (id.equals("-4218") == true) ||
					 (id.equals("-4219") == true)
					)
				{
					JCChartAdapter.this.setLegendFontFromState();
				}
				else if (id.equals("-4216") == true)
				{
					JCChartAdapter.this.setLegendPositionFromState();
				}
				else if (id.equals("-4220") == true)
				{
					JCChartAdapter.this.setLegendLabelFromState();
			
				}
				else if (id.equals("-4221") == true)
				{
					JCChartAdapter.this.setShowXAxisGridFromState();
				}
				else if (id.equals("-4223") == true)
				{
					JCChartAdapter.this.setShowXAxisTitleFromState();
				}
				else if (id.equals("-4224") == true)
				{
					JCChartAdapter.this.setXAxisTitleTextFromState();
				}
				else if ((id.equals("-4225") == true) || 
					 (id.equals("-4226") == true) ||
					 (id.equals("-4227") == true)
					)
				{
					JCChartAdapter.this.setXAxisTitleFontFromState();
				}
				else if ((id.equals("-4229") == true) || 
					 (id.equals("-4230") == true) ||
					 (id.equals("-4231") == true)
					)
				{
					JCChartAdapter.this.setXAxisTickFontFromState();
				}
				else if (id.equals("-4228") == true)
				{
					JCChartAdapter.this.setXAxisTitleOrientFromState();
				}
				else if (id.equals("-4232") == true)
				{
					JCChartAdapter.this.setXAxisTickOrientFromState();
				}
				else if (id.indexOf("-4052") != -1)
				{
					JCChartAdapter.this.refreshFromModel();
				}
				else if (id.indexOf("-4050") != -1)
				{
					JCChartAdapter.this.refreshFromModel();
				}
				else if (id.equals("-4243") == true)
				{
					JCChartAdapter.this.setInvertXYAxisFromState();
				}
				else if (id.equals("-4222") == true)
				{
					JCChartAdapter.this.setShowYAxisGridFromState();
				}
				else if (id.equals("-4233") == true)
				{
					JCChartAdapter.this.setShowYAxisTitleFromState();
				}
				else if (id.equals("-4234") == true) 
				{
					JCChartAdapter.this.setYAxisTitleTextFromState();
				}
				else if ((id.equals("-4235") == true) || 
					 (id.equals("-4236") == true) ||
					 (id.equals("-4237") == true)
				   )
				{
					JCChartAdapter.this.setYAxisTitleFontFromState();
				}
				else if ((id.equals("-4239") == true) || 
					 (id.equals("-4240") == true) ||
					 (id.equals("-4241") == true))
				{
					JCChartAdapter.this.setYAxisTickFontFromState();
				}
				else if (id.equals("-4238") == true) 
				{
					JCChartAdapter.this.setYAxisTitleOrientFromState();
				}
				else if (id.equals("-4242") == true) 
				{
					JCChartAdapter.this.setYAxisTickOrientFromState();
				}
			}

			JCChartAdapter.this.chart.invalidate();
			JCChartAdapter.this.chart.validate();
			JCChartAdapter.this.chart.repaint();
		}
	}

	/**
	 * Records a pick only when it hits the chart area itself, at distance zero, with a valid
	 * series. pickedObject becomes the table row for the point, or this adapter for point -1.
	 * pickedPoint becomes a new PropertySet of type kfw.ChartPoint holding the series label, the
	 * series name and the point's y value.
	 */
	protected class ChartPickListener implements JCPickListener 
	{
		public void pick(JCPickEvent e) 
		{
			JCDataIndex index;
			Object area;
			ChartDataView dv;
			ChartDataViewSeries series;
			int si, pi;
			int distance;

			pickedObject = null;
			pickedPoint = null;

			index = e.getPickResult();

			if (index != null) 
			{
				area           = index.getObject();
				dv             = index.getDataView();
				series         = index.getSeries();

				si             = index.getSeriesIndex();
				pi             = index.getPoint();
				distance       = index.getDistance();

				if ((dv != null) && (si >= 0) && 
				    (area instanceof JCChartArea) && 
				    (distance == 0))
				{
					Object obj = getPickedObject(pi);

					PropertySet copy = new PropertySet();
					copy.putProperty("-1021A", "kfw.ChartPoint");
					copy.putProperty("-1022", series.getLabel());
					copy.putProperty("-1020", series.getName());
					copy.putProperty("-15040", 
					  new Double(series.getY(pi)));

					pickedObject = obj;
					pickedPoint = copy;
				}
			}
		}
	}

  	/**
  	 * Point -1 stands for the whole chart, so this adapter is returned instead of a row.
  	 */
  	protected Object getPickedObject(int index) 
	{
		return (index != -1) ? getTableRow(index): this; 
	}

  	/**
  	 * Maps a filtered row index to a row of the full model. A PBased filtered row with a numeric
  	 * -1020 property gives rowCount-1-(Integer.MAX_VALUE-value). Example: 10 rows and value
  	 * Integer.MAX_VALUE-2 give row 7. A negative result, or no such property, falls back to the
  	 * filtered index itself. Returns null when getModel() is null.
  	 */
  	protected PBasedTable.Row getTableRow(int index) 
	{
		PBasedTable.Row row = null;

		int physicalIndex = -1;

		if(filteredModel != null) 
		{
			Sequence select = filteredModel.getRow(index);

			PBasedTable table = (PBasedTable)getModel();
			int rowCount = table.getRowCount(); 

			if(select instanceof PBased) 
			{
				Object obj = 
				  ((PBased)select).getProperty("-1020");

				// map the filtered row back to its row in the full model
				if((obj != null) && (obj instanceof Number)) 
				{
					physicalIndex = rowCount - 1 - 
						(Integer.MAX_VALUE - ((Number)obj).intValue());
					if(physicalIndex < 0)
						physicalIndex = -1;
				}	
			}
		}

		if(physicalIndex == -1)
			physicalIndex = index;
		
		PBasedTable table = (PBasedTable)getModel();

		if(table != null) 
		{
			Object obj = table.at(physicalIndex);
			row = new PBasedTable.Row(table, obj);
		}
		return row;
	}

	/**
	 * Both generators are static, so every adapter instance shares them for axes and fly-over
	 * text.
	 */
	protected static final JCChartLabelGenerator labelGenerator = 
			new JCChartLabelGenerator();

	protected static final JCDefaultChartLabelGenerator defLabelGenerator = 
			new JCDefaultChartLabelGenerator();
}
