// Stand-in for the JGL collections library's BinaryPredicate (no registry serves JGL).
package com.objectspace.jgl;

/**
 * A test on two objects; the ordered containers use one as their "less than".
 */
public interface BinaryPredicate{
   boolean execute( Object first, Object second );
}
