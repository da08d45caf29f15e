package candle.kjr.util;

/**
 * An object that has a type name, such as a table row given to an action.
 */
public interface Typed
{
}
