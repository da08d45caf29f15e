// Stand-in for the JGL collections library's OrderedMapIterator (no registry serves JGL).
package com.objectspace.jgl;

import java.util.List;

/**
 * A position in an OrderedMap; get() is the entry's Pair of key and value.
 */
public class OrderedMapIterator extends Cursor{
   OrderedMapIterator( List entries, int index ){
      super( entries, index );
   }

   public Object key(){
      return ((Pair)get()).first;
   }

   public Object value(){
      return ((Pair)get()).second;
   }
}
