// Stand-in for the JGL collections library's SList (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A singly linked list: pushed at the front, walked from begin() to end().
 */
public class SList extends ListSequence{
   public Object front(){
      return items.get( 0 );
   }

   public InputIterator begin(){
      return new Cursor( items, 0 );
   }

   public InputIterator end(){
      return new Cursor( items, items.size() );
   }

   /**
    * Removes the element at pos; advancing pos then moves to the element that followed it.
    */
   public void remove( Enumeration pos ){
      ((Cursor)pos).remove();
   }
}
