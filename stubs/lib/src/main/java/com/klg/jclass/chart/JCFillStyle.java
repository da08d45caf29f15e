// Stand-in for the chart library's JCFillStyle (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * The fill of bars, pie slices and areas.
 */
public class JCFillStyle{
   Color color;

   public void setColor( Color color ){
      this.color = color;
   }
}
