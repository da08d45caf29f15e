// Stand-in for the JGL collections library's Sequence (no registry serves JGL).
package com.objectspace.jgl;

/**
 * A container whose elements are held by position.
 */
public interface Sequence extends Container{
   Object at( int index );

   Object add( Object object );
}
