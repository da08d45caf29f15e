// Stand-in for the chart library's JCPickListener (no registry serves it).
package com.klg.jclass.chart;

/**
 * Told of the data point picked by a mouse press.
 */
public interface JCPickListener{
   void pick( JCPickEvent event );
}
