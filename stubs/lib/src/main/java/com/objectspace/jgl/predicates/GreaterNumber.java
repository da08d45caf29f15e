// Stand-in for the JGL collections library's GreaterNumber (no registry serves JGL).
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first number is larger than the second.
 */
public final class GreaterNumber implements BinaryPredicate{
   public boolean execute( Object first, Object second ){
      return ((Number)first).doubleValue() > ((Number)second).doubleValue();
   }
}
