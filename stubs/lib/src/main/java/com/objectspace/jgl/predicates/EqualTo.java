// Stand-in for the JGL collections library's EqualTo (no registry serves JGL).
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;

/**
 * True when the first object equals the second.
 */
public final class EqualTo implements BinaryPredicate{
   public boolean execute( Object first, Object second ){
      return first.equals( second );
   }
}
