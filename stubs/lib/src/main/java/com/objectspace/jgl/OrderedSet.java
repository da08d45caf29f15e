// Stand-in for the JGL collections library's OrderedSet (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * A set kept in the order of a BinaryPredicate. Two elements are equal when neither comes before
 * the other; without duplicates allowed, an element equal to one already held is dropped.
 */
public class OrderedSet{
   private final BinaryPredicate comparator;
   private final boolean allowDuplicates;
   private final ArrayList elements = new ArrayList();

   public OrderedSet( BinaryPredicate comparator, boolean allowDuplicates ){
      this.comparator = comparator;
      this.allowDuplicates = allowDuplicates;
   }

   /**
    * Returns null when the element was added, or the equal element already held when it was not.
    */
   public Object add( Object object ){
      // first position whose element comes after object, so equal elements keep their order
      int low = 0;
      int high = elements.size();
      while ( low < high ){
         int middle = (low + high) >>> 1;
         if ( comparator.execute( object, elements.get(middle) ) )
            high = middle;
         else
            low = middle + 1;
      }
      if ( !allowDuplicates && low > 0 && !comparator.execute( elements.get(low-1), object ) )
         return elements.get(low-1);
      elements.add( low, object );
      return null;
   }

   public Enumeration elements(){
      return Collections.enumeration( elements );
   }
}
