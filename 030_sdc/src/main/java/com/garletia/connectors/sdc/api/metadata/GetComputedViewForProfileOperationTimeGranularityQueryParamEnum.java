package com.garletia.connectors.sdc.api.metadata;

/**
 * Time granularity of calculated insight values; getValue gives the query parameter's value.
 */
public enum GetComputedViewForProfileOperationTimeGranularityQueryParamEnum {

  HOUR("HOUR"), DAY("DAY"), MONTH("MONTH"), QUARTER("QUARTER"), YEAR("YEAR");

  private final String value;

  GetComputedViewForProfileOperationTimeGranularityQueryParamEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
