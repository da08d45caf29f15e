// Stand-in for the chart library's EventTrigger (no registry serves it).
package com.klg.jclass.chart;

/**
 * Binds a mouse press with exactly these modifiers (InputEvent SHIFT 1, CTRL 2, META or right
 * button 4, ALT 8) to an action; the stand-in acts on PICK (4) only.
 */
public class EventTrigger{
   static final int PICK = 4;
   final int modifiers;
   final int action;

   public EventTrigger( int modifiers, int action ){
      this.modifiers = modifiers;
      this.action = action;
   }
}
