// Stand-in for the JGL collections library's Array (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.Iterator;
import java.util.Objects;

/**
 * A sequence held in a growable array.
 */
public class Array extends ListSequence{
   public void pushBack( Object object ){
      items.add( object );
   }

   public void put( int index, Object object ){
      items.set( index, object );
   }

   /**
    * Inserts object before the element at index (at the end when index is the size).
    */
   public void insert( int index, Object object ){
      items.add( index, object );
   }

   public Object back(){
      return items.get( items.size() - 1 );
   }

   public Object remove( int index ){
      return items.remove( index );
   }

   /**
    * Removes every element equal to object; returns how many were removed.
    */
   public int remove( Object object ){
      return remove( object, Integer.MAX_VALUE );
   }

   /**
    * Removes at most count elements equal to object, first to last; returns how many were removed.
    */
   public int remove( Object object, int count ){
      int removed = 0;
      for ( Iterator i = items.iterator(); removed < count && i.hasNext(); )
         if ( Objects.equals( object, i.next() ) ){
            i.remove();
            removed++;
         }
      return removed;
   }
}
