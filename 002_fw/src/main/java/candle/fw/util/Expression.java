package candle.fw.util;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.PBased;

import com.objectspace.jgl.Container;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the SQL form of a formula criterion: FUNCTION(#ATTRIBUTE) OPERATOR VALUE.
 */
public class Expression
{
	private static final Pattern CRITERION =
		Pattern.compile("\\s*(\\w+)\\(#?([^)\\s]+)\\)\\s*(==|!=|<>|<=|>=|<|>|=)\\s*(\\S.*)");

	/**
	 * Throws IllegalArgumentException when the criterion is malformed, names a function the
	 * functions do not know, or an attribute not among the valid ones (ids, or attributes with
	 * their id in -1020; no check when null).
	 */
	public static void validate(Container validAttributes, String sql, FunctorMgr functors)
	{
		Matcher m = CRITERION.matcher(sql);
		if (!m.matches())
			throw new IllegalArgumentException("not a criterion: " + sql);
		if (functors.getFunctor(m.group(1)) == null)
			throw new IllegalArgumentException("unknown function: " + m.group(1));
		if (validAttributes == null)
			return;
		for (Enumeration e = validAttributes.elements(); e.hasMoreElements();)
		{
			Object a = e.nextElement();
			if (m.group(2).equals(a instanceof PBased ? ((PBased) a).getProperty("-1020") : a))
				return;
		}
		throw new IllegalArgumentException("unknown attribute: " + m.group(2));
	}
}
