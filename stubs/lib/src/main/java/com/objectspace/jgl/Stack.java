// Stand-in for the JGL collections library's Stack (no registry serves JGL), on java.util.
package com.objectspace.jgl;

import java.util.ArrayList;

/**
 * A last-in, first-out stack.
 */
public class Stack{
   private final ArrayList items = new ArrayList();

   public Object push( Object object ){
      items.add( object );
      return null;
   }

   public Object pop(){
      return items.remove( items.size() - 1 );
   }

   public int size(){
      return items.size();
   }
}
