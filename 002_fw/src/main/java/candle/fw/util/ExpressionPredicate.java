package candle.fw.util;

import candle.fw.model.PBased;

import java.io.Serializable;

/**
 * One criterion of a formula, as a cell of a formula table holds it: a function applied to an
 * attribute ("#" and the attribute's id), compared by an operator with a value, and the logic
 * that joins it to the next criterion. Its SQL form is FUNCTION(#ATTRIBUTE) OPERATOR VALUE,
 * with the converted value (enumeration texts and names turned into values and ids) when one
 * is set; a criterion without a value has no SQL form and shows as blank.
 */
public class ExpressionPredicate implements Serializable
{
	private String function;
	private String attribute;
	private final String operator;
	private String value;
	private final String logic;
	private String tableName;
	private String captionName;
	private String convertedValue = "";
	private String sql = "";

	public ExpressionPredicate(String function, String attribute, String operator, String value, String logic)
	{
		this.function = function;
		this.attribute = attribute;
		this.operator = operator == null || operator.length() == 0 ? "=" : operator;
		this.value = value == null ? "" : value;
		this.logic = logic;
	}

	public String attribute()
	{
		return attribute;
	}

	/**
	 * Binds the criterion to another attribute (the column it is pasted into).
	 */
	public void replaceAttribute(PBased attr)
	{
		attribute = "#" + attr.getProperty("-1020");
		tableName = attribute;
		captionName = null;
		sql = "";
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * The attribute's name as shown in the criterion's text.
	 */
	public void setCaptionName(String captionName)
	{
		this.captionName = captionName;
	}

	public String operator()
	{
		return operator;
	}

	public String function()
	{
		return function;
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	/**
	 * The value as entered; never null.
	 */
	public String rawValue()
	{
		return value;
	}

	public String value()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value == null ? "" : value;
	}

	public void setConvertedValue(String convertedValue)
	{
		this.convertedValue = convertedValue == null ? "" : convertedValue;
	}

	/**
	 * Forms, keeps and returns the SQL form ("" without a value).
	 */
	public String formSQL()
	{
		String v = convertedValue.length() > 0 ? convertedValue : value.trim();
		sql = v.length() == 0 ? "" : function + "(" + attribute + ") " + operator + " " + v;
		return sql;
	}

	public String SQL()
	{
		return sql;
	}

	public void setSQL(String sql)
	{
		this.sql = sql;
	}

	/**
	 * The criterion's text with the parts asked for (the function only when it is not VALUE),
	 * or "" without a value.
	 */
	public String formPredicate(boolean withAttribute, boolean withFunction, boolean withOperator, boolean withValue)
	{
		if (value.trim().length() == 0)
			return "";
		StringBuffer sb = new StringBuffer();
		if (withAttribute)
			sb.append(captionName != null ? captionName : attribute).append(' ');
		if (withFunction && function != null && function.length() > 0 && !function.equals("VALUE"))
			sb.append(function).append(' ');
		if (withOperator)
			sb.append(operator).append(' ');
		if (withValue)
			sb.append(value.trim());
		return sb.toString().trim();
	}

	public String toString()
	{
		return formPredicate(false, true, true, true);
	}
}
