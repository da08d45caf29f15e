// Stand-in for the chart library's ChartDataViewSeries (no registry serves it).
package com.klg.jclass.chart;

/**
 * One series of a data view: its values, name, legend label and style.
 */
public class ChartDataViewSeries{
   private final JCChartStyle style;
   double[] values;
   private String name;
   private String label;

   ChartDataViewSeries( JCChartStyle style ){
      this.style = style;
   }

   public String getName(){
      return name;
   }

   public void setName( String name ){
      this.name = name;
   }

   public String getLabel(){
      return label;
   }

   public void setLabel( String label ){
      this.label = label;
   }

   public JCChartStyle getStyle(){
      return style;
   }

   public int getFirstPoint(){
      return 0;
   }

   public int getLastPoint(){
      return values.length - 1;
   }

   public double getY( int point ){
      return values[point];
   }
}
