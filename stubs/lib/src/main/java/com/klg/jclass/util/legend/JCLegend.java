// Stand-in for the chart library's JCLegend (no registry serves it).
package com.klg.jclass.util.legend;

import javax.swing.JComponent;

/**
 * A legend, placed by its anchor: a compass set of N 1, S 2, E 16, W 32 (E and W take the side).
 * The chart fills it with one row per series.
 */
public class JCLegend extends JComponent{
   private int anchor = 16;

   public int getAnchor(){
      return anchor;
   }

   public void setAnchor( int anchor ){
      this.anchor = anchor;
   }
}
