// Stand-in for the JGL collections library's list iterators (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.List;

/**
 * A position in a list; two cursors are equal when they are at the same place of the same list.
 */
class Cursor implements InputIterator{
   private final List list;
   private int index;

   Cursor( List list, int index ){
      this.list = list;
      this.index = index;
   }

   public boolean atEnd(){
      return index >= list.size();
   }

   public boolean hasMoreElements(){
      return !atEnd();
   }

   public Object get(){
      return list.get( index );
   }

   public void advance(){
      index++;
   }

   public Object nextElement(){
      return list.get( index++ );
   }

   void remove(){
      list.remove( index-- );
   }

   public boolean equals( Object other ){
      return other instanceof Cursor && ((Cursor)other).list == list && ((Cursor)other).index == index;
   }

   public int hashCode(){
      return index;
   }
}
