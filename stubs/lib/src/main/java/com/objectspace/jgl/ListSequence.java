// Stand-in for the JGL collections library's base of Array and SList (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The members that Array and SList share, on an ArrayList.
 */
abstract class ListSequence implements Sequence, Serializable{
   final ArrayList items = new ArrayList();

   public Object at( int index ){
      return items.get( index );
   }

   public int size(){
      return items.size();
   }

   public Enumeration elements(){
      return Collections.enumeration( items );
   }

   public void clear(){
      items.clear();
   }

   public Object add( Object object ){
      items.add( object );
      return null;
   }

   public void pushFront( Object object ){
      items.add( 0, object );
   }
}
