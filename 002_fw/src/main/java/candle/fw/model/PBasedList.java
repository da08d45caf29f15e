package candle.fw.model;

import com.objectspace.jgl.Sequence;

/**
 * A model sequence that is also a JGL sequence (the lists of events of an event tree).
 */
public class PBasedList extends PBasedSequence implements Sequence
{
}
