/*
 * Lists the two choices true and false, each mapped by getValue to the matching lowercase string.
 */
package com.garletia.connectors.sdc.api.metadata;

public enum QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum {

	TRUE("true"),

	FALSE("false");

	private String value;

	private QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
