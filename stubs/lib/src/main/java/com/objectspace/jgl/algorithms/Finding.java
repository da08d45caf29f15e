// Stand-in for the JGL collections library's Finding algorithms (no registry serves JGL).
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.UnaryPredicate;

/**
 * Searching a range for an element.
 */
public final class Finding{
   private Finding(){
   }

   /**
    * Moves first forwards to the first element from it, before last, that satisfies predicate,
    * and returns it; returns last when there is none.
    */
   public static InputIterator findIf( InputIterator first, InputIterator last, UnaryPredicate predicate ){
      while ( !first.equals( last ) ){
         if ( predicate.execute( first.get() ) )
            return first;
         first.advance();
      }
      return last;
   }

   public static InputIterator findIf( SList list, UnaryPredicate predicate ){
      return findIf( list.begin(), list.end(), predicate );
   }
}
