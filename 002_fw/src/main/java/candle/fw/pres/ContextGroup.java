package candle.fw.pres;

import java.io.Serializable;

/**
 * The group a context belongs to.
 */
public class ContextGroup implements Serializable
{
}
