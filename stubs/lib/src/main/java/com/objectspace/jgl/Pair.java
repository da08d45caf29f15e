// Stand-in for the JGL collections library's Pair (no registry serves JGL).
package com.objectspace.jgl;

import java.io.Serializable;

/**
 * Two objects held together.
 */
public class Pair implements Serializable{
   public Object first;
   public Object second;

   public Pair(){
   }

   public Pair( Object first, Object second ){
      this.first = first;
      this.second = second;
   }
}
