// Stand-in for the JGL collections library's LessCollator (no registry serves JGL).
package com.objectspace.jgl.predicates;

import com.objectspace.jgl.BinaryPredicate;
import java.text.Collator;

/**
 * True when the first object's string comes before the second's in the default locale's collation.
 */
public final class LessCollator implements BinaryPredicate{
   private final Collator collator = Collator.getInstance();

   public boolean execute( Object first, Object second ){
      return collator.compare( first.toString(), second.toString() ) < 0;
   }
}
