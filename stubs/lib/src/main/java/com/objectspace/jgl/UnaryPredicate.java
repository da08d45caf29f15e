// Stand-in for the JGL collections library's UnaryPredicate (no registry serves JGL).
package com.objectspace.jgl;

/**
 * A test on one object.
 */
public interface UnaryPredicate{
   boolean execute( Object object );
}
