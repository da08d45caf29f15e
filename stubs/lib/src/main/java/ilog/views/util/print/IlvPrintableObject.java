// Stand-in for the print-layout library's IlvPrintableObject (no registry serves it).
package ilog.views.util.print;

import java.awt.Graphics2D;

/**
 * Something a page prints inside its bounds.
 */
public abstract class IlvPrintableObject{
   final IlvUnit.Rectangle bounds;

   IlvPrintableObject( IlvUnit.Rectangle bounds ){
      this.bounds = bounds;
   }

   abstract void print( Graphics2D g );
}
