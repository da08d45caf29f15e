// Stand-in for the print-layout library's IlvUnit (no registry serves it).
package ilog.views.util.print;

import java.awt.geom.Rectangle2D;

/**
 * A unit of length on the page; POINTS (1/72 inch) is the unit java.awt.print draws in.
 */
public final class IlvUnit{
   public static final IlvUnit POINTS = new IlvUnit();

   private IlvUnit(){
   }

   /**
    * A rectangle on the page, measured in a unit.
    */
   public static class Rectangle extends Rectangle2D.Double{
      public Rectangle( double x, double y, double width, double height, IlvUnit unit ){
         super( x, y, width, height );
      }
   }
}
