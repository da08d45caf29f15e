// Stand-in for the chart library's JCChartStyle (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * How a series (or a grid) is drawn: line colour and width, fill, point symbols.
 */
public class JCChartStyle{
   private final JCFillStyle fillStyle = new JCFillStyle();
   private Color lineColor;
   Color symbolColor;
   int lineWidth = 1;

   JCChartStyle( Color color ){
      lineColor = color;
      fillStyle.color = color;
      symbolColor = color;
   }

   public Color getLineColor(){
      return lineColor;
   }

   public void setLineColor( Color color ){
      lineColor = color;
   }

   public Color getFillColor(){
      return fillStyle.color;
   }

   public void setFillColor( Color color ){
      fillStyle.color = color;
   }

   public JCFillStyle getFillStyle(){
      return fillStyle;
   }

   public void setSymbolColor( Color color ){
      symbolColor = color;
   }

   public void setLineWidth( int width ){
      lineWidth = width;
   }
}
