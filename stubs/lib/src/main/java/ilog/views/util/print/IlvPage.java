// Stand-in for the print-layout library's IlvPage (no registry serves it).
package ilog.views.util.print;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * One page: the printable objects placed on it.
 */
public class IlvPage{
   private final ArrayList<IlvPrintableObject> objects = new ArrayList<>();

   public void addPrintableObject( IlvPrintableObject object ){
      objects.add( object );
   }

   void print( Graphics2D g ){
      for ( IlvPrintableObject object : objects )
         object.print( g );
   }
}
