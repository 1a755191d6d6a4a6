/*
 * Plain holder for a duration condition's operator and one or two operands, all kept as strings.
 */
package com.dorrerio.nv.db;

/**
 * A duration condition of a filter: operand1 alone is compared with the operator; operand1 and
 * operand2 together form an inclusive range. Empty strings mean "not set".
 */
public class DurationFilter {

	String operator;
	String operand1;
	String operand2;

	/**
	 * Starting every field at the empty string lets callers test for "not set" with equals("") and
	 * no null check, until a setter stores null.
	 */
	public DurationFilter()
	{
		operator = "";
		operand1 = "";
		operand2 = "";
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getOperand1()
	{
		return operand1;
	}

	public void setOperand1(String operand1)
	{
		this.operand1 = operand1;
	}

	public String getOperand2()
	{
		return operand2;
	}

	public void setOperand2(String operand2)
	{
		this.operand2 = operand2;
	}
}
