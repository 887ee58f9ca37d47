/*
 * Carries the agent's reply to deploying a domain: the domain id, plus a map of every other JSON
 * property that Jackson feeds to the any-setter. The id and the map can be set in the constructor,
 * through setters or by chained with-methods. Both fields take part in equals, hashCode and
 * toString.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * The agent's answer to a domain's deployment.
 */
public class DomainsPUTResponse {

  private String domainId;
  /**
   * Initialized at declaration, so both the any-setter and withAdditionalProperty can put into it
   * without a null check; the getter exposes this same map.
   */
  private Map<String, Object> additionalProperties = new HashMap<>();

  public DomainsPUTResponse() {}

  public DomainsPUTResponse(String domainId) {
    this.domainId = domainId;
  }

  public String getDomainId() {
    return domainId;
  }

  public void setDomainId(String domainId) {
    this.domainId = domainId;
  }

  public DomainsPUTResponse withDomainId(String domainId) {
    this.domainId = domainId;
    return this;
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
  }

  public DomainsPUTResponse withAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DomainsPUTResponse)) {
      return false;
    }
    DomainsPUTResponse other = (DomainsPUTResponse) o;
    return Objects.equals(domainId, other.domainId) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(domainId, additionalProperties);
  }

  @Override
  public String toString() {
    // Builds the text by reflection over the fields, so every field, including the map, appears
    // after the simple class name.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
