// Stand-in for the JGL collections library's LessNumber (no registry serves JGL).
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first number is smaller than the second.
 */
public final class LessNumber implements BinaryPredicate{
   public boolean execute( Object first, Object second ){
      return ((Number)first).doubleValue() < ((Number)second).doubleValue();
   }
}
