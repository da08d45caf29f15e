// Stand-in for the chart library's ChartDataView (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The series read from a data source and how they are drawn: chart type (0 line, 8 area, 9 bar,
 * 10 stacked bar, 11 pie) and whether X and Y are swapped. Its axes are the chart area's.
 */
public class ChartDataView{
   private static final Color[] COLORS = { Color.blue, Color.red, new Color( 0, 150, 0 ), Color.orange, Color.magenta,
      Color.cyan, new Color( 128, 64, 0 ), Color.gray };
   private final JCChart chart;
   final ArrayList<ChartDataViewSeries> series = new ArrayList<>();
   String[] pointLabels;
   int chartType = 9;
   boolean inverted;

   ChartDataView( JCChart chart ){
      this.chart = chart;
   }

   /**
    * Builds one series per series of the source (null: none). Series already held keep their
    * name and style; new ones get the next default colour. Labels come from a labelled source.
    */
   public void setDataSource( ChartDataModel source ){
      int count = source == null ? 0 : source.getNumSeries();
      while ( series.size() > count )
         series.remove( count );
      String[] labels = source instanceof LabelledChartDataModel ? ((LabelledChartDataModel)source).getSeriesLabels() : null;
      pointLabels = source instanceof LabelledChartDataModel ? ((LabelledChartDataModel)source).getPointLabels() : null;
      for ( int i = 0; i < count; i++ ){
         if ( i == series.size() )
            series.add( new ChartDataViewSeries( new JCChartStyle( COLORS[i % COLORS.length] ) ) );
         series.get( i ).values = source.getYSeries( i );
         series.get( i ).setLabel( labels != null && i < labels.length ? labels[i] : null );
      }
      chart.repaint();
   }

   public int getNumSeries(){
      return series.size();
   }

   /**
    * The series at index, or null when there is none.
    */
   public ChartDataViewSeries getSeries( int index ){
      return index >= 0 && index < series.size() ? series.get( index ) : null;
   }

   /**
    * The index of the first series with this name, or -1.
    */
   public int getSeriesIndex( String name ){
      for ( int i = 0; i < series.size(); i++ )
         if ( name.equals( series.get( i ).getName() ) )
            return i;
      return -1;
   }

   public void setChartType( int type ){
      chartType = type;
   }

   public boolean isInverted(){
      return inverted;
   }

   public void setInverted( boolean inverted ){
      this.inverted = inverted;
   }

   public JCAxis getXAxis(){
      return chart.getChartArea().getXAxis( 0 );
   }

   public void setXAxis( JCAxis axis ){
      chart.getChartArea().xAxis = axis;
   }

   public JCAxis getYAxis(){
      return chart.getChartArea().getYAxis( 0 );
   }

   public void setYAxis( JCAxis axis ){
      chart.getChartArea().yAxis = axis;
   }

   // The stand-in always draws from the data held, labels automatically and has no name.
   public void setBufferPlotData( boolean buffer ){
   }

   public void setFastUpdate( boolean fast ){
   }

   public void setAutoLabel( boolean auto ){
   }

   public void setName( String name ){
   }
}
