package candle.kjr.trace;

/**
 * A unit of tracing.
 */
public class Unit {}
