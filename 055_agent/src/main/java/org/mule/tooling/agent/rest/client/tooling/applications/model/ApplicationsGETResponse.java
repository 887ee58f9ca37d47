/*
 * Holds one application entry as the agent lists it: its id plus any other fields, which Jackson
 * routes by name into a map. The with methods set a value and return this instance for chaining.
 * Equality, hash code and toString cover both the id and the map.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * An application the agent holds.
 */
public class ApplicationsGETResponse {

  private String applicationId;
  /**
   * Never replaced, and the getter hands out this live map; a repeated name overwrites the earlier
   * value.
   */
  private Map<String, Object> additionalProperties = new HashMap<>();

  public ApplicationsGETResponse() {}

  public ApplicationsGETResponse(String applicationId) {
    this.applicationId = applicationId;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }

  public ApplicationsGETResponse withApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
  }

  public ApplicationsGETResponse withAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ApplicationsGETResponse)) {
      return false;
    }
    ApplicationsGETResponse other = (ApplicationsGETResponse) o;
    // Two entries with the same id but different extra fields are not equal.
    return Objects.equals(applicationId, other.applicationId) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(applicationId, additionalProperties);
  }

  @Override
  public String toString() {
    // Reflection prints both fields, including the full map.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
