// Stand-in for the chart library's JCDataIndex (no registry serves it).
package com.klg.jclass.chart;

/**
 * A data point of a series; as a pick result, also its view, the picked object (the chart area)
 * and the distance in pixels from the mouse (0 on the point itself).
 */
public class JCDataIndex{
   private final int point;
   private final ChartDataViewSeries series;
   private ChartDataView view;
   private Object object;
   private int distance;

   public JCDataIndex( int point, ChartDataViewSeries series ){
      this.point = point;
      this.series = series;
   }

   JCDataIndex( ChartDataView view, int seriesIndex, int point, Object object, int distance ){
      this( point, view.getSeries( seriesIndex ) );
      this.view = view;
      this.object = object;
      this.distance = distance;
   }

   public int getPoint(){
      return point;
   }

   public ChartDataViewSeries getSeries(){
      return series;
   }

   public int getSeriesIndex(){
      return view == null ? -1 : view.series.indexOf( series );
   }

   public ChartDataView getDataView(){
      return view;
   }

   public Object getObject(){
      return object;
   }

   public int getDistance(){
      return distance;
   }
}
