package candle.fw.util;

/**
 * The context of one running application of the client (a desktop client runs one).
 */
public class CNPAppContext
{
}
