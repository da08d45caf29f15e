// Stand-in for the JGL collections library's InputIterator (no registry serves JGL).
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A position in a container that reads forwards.
 */
public interface InputIterator extends Enumeration{
   boolean atEnd();

   Object get();

   void advance();
}
