// Stand-in for the chart library's JCChartLabelManager (no registry serves it).
package com.klg.jclass.chart;

import java.util.ArrayList;

/**
 * The chart's labels, in the order they were added.
 */
public class JCChartLabelManager{
   final ArrayList<JCChartLabel> labels = new ArrayList<>();

   public void addChartLabel( JCChartLabel label ){
      labels.add( label );
   }

   public void removeAllChartLabels(){
      labels.clear();
   }

   public int getNumChartLabels(){
      return labels.size();
   }

   public JCChartLabel getChartLabels( int index ){
      return labels.get( index );
   }

   public void setChartLabels( int index, JCChartLabel label ){
      labels.set( index, label );
   }
}
