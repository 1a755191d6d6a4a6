/*
 * Read-only bean filled from JSON. getOperands returns the stored array itself, which is null when
 * omitted and may hold fewer operands than the operator needs.
 */
package com.dorrerio.nv.webapi.resources.bean;

/**
 * A timing filter: an SQL comparison operator and its operands; "<>" means between operands[0] and
 * operands[1], any other operator compares with operands[0].
 */
public class TimeMetricFilter {

	private String operator;
	private int[] operands;

	public String getOperator() {
		return operator;
	}

	public int[] getOperands() {
		return operands;
	}
}
