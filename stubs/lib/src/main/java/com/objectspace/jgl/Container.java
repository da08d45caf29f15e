// Stand-in for the JGL collections library's Container (no registry serves JGL).
package com.objectspace.jgl;

import java.util.Enumeration;

/**
 * A collection of objects.
 */
public interface Container{
   int size();

   Enumeration elements();

   void clear();
}
