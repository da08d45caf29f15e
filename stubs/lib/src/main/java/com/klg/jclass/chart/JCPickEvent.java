// Stand-in for the chart library's JCPickEvent (no registry serves it).
package com.klg.jclass.chart;

import java.util.EventObject;

/**
 * A pick on a chart: the point nearest the mouse press, or null.
 */
public class JCPickEvent extends EventObject{
   private final JCDataIndex result;

   JCPickEvent( Object source, JCDataIndex result ){
      super( source );
      this.result = result;
   }

   public JCDataIndex getPickResult(){
      return result;
   }
}
