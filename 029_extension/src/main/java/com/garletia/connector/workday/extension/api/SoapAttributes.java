/*
 * Carries two string-to-string maps of transport-level data, headers and additional data, as a
 * serializable value whose equality and hash depend only on the contents of both maps.
 */
package com.garletia.connector.workday.extension.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class SoapAttributes implements Serializable {

  private Map<String, String> transportHeaders;
  private Map<String, String> transportAdditionalData;

  /**
   * Starts with immutable empty maps, so these getters never return null, but callers cannot put
   * entries into these maps.
   */
  public SoapAttributes() {
    this.transportHeaders = Collections.emptyMap();
    this.transportAdditionalData = Collections.emptyMap();
  }

  /**
   * Stores the given maps by reference, null included, so later changes to them show through the
   * getters.
   */
  public SoapAttributes(Map<String, String> transportHeaders, Map<String, String> transportAdditionalData) {
    this.transportHeaders = transportHeaders;
    this.transportAdditionalData = transportAdditionalData;
  }

  public Map<String, String> getTransportHeaders() {
    return transportHeaders;
  }

  public Map<String, String> getTransportAdditionalData() {
    return transportAdditionalData;
  }

  public void setTransportHeaders(Map<String, String> transportHeaders) {
    this.transportHeaders = transportHeaders;
  }

  public void setTransportAdditionalData(Map<String, String> transportAdditionalData) {
    this.transportAdditionalData = transportAdditionalData;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (!(o instanceof SoapAttributes))
      return false;
    SoapAttributes that = (SoapAttributes) o;
    // Objects.equals lets two null fields compare equal.
    return Objects.equals(transportHeaders, that.transportHeaders) &&
        Objects.equals(transportAdditionalData, that.transportAdditionalData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(transportHeaders, transportAdditionalData);
  }

}
