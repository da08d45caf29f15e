// Stand-in for the JGL collections library's OrderedMap (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A map kept in the order of its keys by a BinaryPredicate, one value per key. Two keys are equal
 * when neither comes before the other. Entries are Pairs of key and value.
 */
public class OrderedMap{
   private final BinaryPredicate comparator;
   private final ArrayList entries = new ArrayList();

   public OrderedMap( BinaryPredicate comparator ){
      this.comparator = comparator;
   }

   // the first position whose key does not come before key
   private int lowerBound( Object key ){
      int low = 0;
      int high = entries.size();
      while ( low < high ){
         int middle = (low + high) >>> 1;
         if ( comparator.execute( ((Pair)entries.get(middle)).first, key ) )
            low = middle + 1;
         else
            high = middle;
      }
      return low;
   }

   private boolean holds( int index, Object key ){
      return index < entries.size() && !comparator.execute( key, ((Pair)entries.get(index)).first );
   }

   public int size(){
      return entries.size();
   }

   public OrderedMapIterator start(){
      return new OrderedMapIterator( entries, 0 );
   }

   /**
    * The position of key's entry, or the end when there is none.
    */
   public OrderedMapIterator find( Object key ){
      int index = lowerBound( key );
      return new OrderedMapIterator( entries, holds( index, key ) ? index : entries.size() );
   }

   /**
    * Adds the entry and returns null, or returns the value already held under key and keeps it.
    */
   public Object add( Object key, Object value ){
      int index = lowerBound( key );
      if ( holds( index, key ) )
         return ((Pair)entries.get(index)).second;
      entries.add( index, new Pair( key, value ) );
      return null;
   }

   public Object get( Object key ){
      int index = lowerBound( key );
      return holds( index, key ) ? ((Pair)entries.get(index)).second : null;
   }

   /**
    * Removes the entry at pos; advancing pos then moves to the entry that followed it.
    */
   public void remove( Enumeration pos ){
      ((Cursor)pos).remove();
   }

   /**
    * Removes key's entry (count above 0); returns how many were removed.
    */
   public int remove( Object key, int count ){
      int index = lowerBound( key );
      if ( count < 1 || !holds( index, key ) )
         return 0;
      entries.remove( index );
      return 1;
   }
}
