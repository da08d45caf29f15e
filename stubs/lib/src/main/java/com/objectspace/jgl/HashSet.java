// Stand-in for the JGL collections library's HashSet (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A set hashed by hashCode() whose elements match by a BinaryPredicate.
 */
public class HashSet{
   private final BinaryPredicate comparator;
   private final boolean allowDuplicates;
   private final HashMap buckets;

   public HashSet( BinaryPredicate comparator, boolean allowDuplicates, int capacity, float loadRatio ){
      this.comparator = comparator;
      this.allowDuplicates = allowDuplicates;
      buckets = new HashMap( capacity, loadRatio );
   }

   private ArrayList bucket( Object object ){
      return (ArrayList)buckets.computeIfAbsent( object.hashCode(), key -> new ArrayList() );
   }

   /**
    * The element held that matches object, or null.
    */
   public Object get( Object object ){
      for ( Object element : bucket( object ) )
         if ( comparator.execute( element, object ) )
            return element;
      return null;
   }

   /**
    * Adds object and returns null; without duplicates allowed, returns the matching element already
    * held instead and keeps it.
    */
   public Object add( Object object ){
      Object held = allowDuplicates ? null : get( object );
      if ( held == null )
         bucket( object ).add( object );
      return held;
   }

   public int remove( Object object ){
      return remove( object, Integer.MAX_VALUE );
   }

   /**
    * Removes at most count elements that match object; returns how many were removed.
    */
   public int remove( Object object, int count ){
      int removed = 0;
      for ( Iterator i = bucket( object ).iterator(); removed < count && i.hasNext(); )
         if ( comparator.execute( i.next(), object ) ){
            i.remove();
            removed++;
         }
      return removed;
   }

   public void clear(){
      buckets.clear();
   }
}
