/*
 * Checks QueryValueScrubber.scrubValue on columns built from a type code and a scale, with
 * scaling, unscaling and quote stripping switched on in turn on one scrubber.
 */
package candle.fw.pres.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import candle.fw.model.Attribute;
import org.junit.Test;

public class QueryValueScrubberTest
{
	/**
	 * Built from the scrubber's own decimalSep, so the expected strings match whatever separator
	 * it uses.
	 */
	private static final String SEP = String.valueOf(QueryValueScrubber.decimalSep);

	private static Attribute column(long type, int scale)
	{
		Attribute a = new Attribute();
		a.putProperty("-16005", Long.valueOf(type));
		a.putProperty("-16007", Integer.valueOf(scale));
		return a;
	}

	@Test
	public void scalesUnscalesAndStripsQuotes()
	{
		QueryValueScrubber q = new QueryValueScrubber();
		q.doScale(true);
		// Scale 2 puts the separator two digits from the right: "1234" becomes "12" SEP "34".
		assertEquals("12" + SEP + "34", q.scrubValue(column(2, 2), "1234"));
		q.doUnscale(true);
		assertEquals("1200", q.scrubValue(column(2, 2), "12"));
		assertEquals("1234", q.scrubValue(column(2, 2), "12" + SEP + "34"));
		q.setNoScale();
		q.doQuoteStrip(true);
		assertEquals("abc", q.scrubValue(column(4, 0), " 'abc' "));
	}

	@Test
	public void otherTypesNoScaleAndShortValues()
	{
		QueryValueScrubber q = new QueryValueScrubber();
		q.doScale(true);
		assertNull(q.scrubValue(column(1, 2), "1234"));
		assertNull(q.scrubValue(column(2, 0), "1234"));
		// A value shorter than the scale is left-padded with zeros: "5" becomes "0" SEP "05".
		assertEquals("0" + SEP + "05", q.scrubValue(column(2, 2), "5"));
		assertEquals("1" + SEP + "5", q.scrubValue(column(2, 2), "1" + SEP + "5"));
		assertEquals("-0" + SEP + "05", q.scrubValue(column(2, 2), "-5"));
		assertEquals("-0" + SEP + "12", q.scrubValue(column(2, 2), "-12"));
		q.doUnscale(true);
		// One fraction digit is padded to the scale of 2, giving "1230".
		assertEquals("1230", q.scrubValue(column(2, 2), "12" + SEP + "3"));
	}
}
