/*
 * Describes a domain deployment request: the domain's id, either a location or the domain's bytes,
 * deployment properties, and any extra JSON properties collected by the Jackson any-setter. Fields
 * are filled through setters or through with-methods that return this for chaining. None of them
 * checks that only one of location and content is set. Equality and hashing compare the byte
 * content element by element rather than by array identity.
 */
package org.mule.tooling.agent.rest.client.tooling.domains.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * A domain to deploy: by its location on the agent's machine or by its content.
 */
public class DomainsPUTBody {

  private String id;
  private String domainLocation;
  private byte[] content;
  /**
   * Unlike additionalProperties, this map starts null and is stored as passed, so it stays null
   * until it is set.
   */
  private Map<String, String> deploymentProperties;
  private Map<String, Object> additionalProperties = new HashMap<>();

  public DomainsPUTBody() {}

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public DomainsPUTBody withId(String id) {
    this.id = id;
    return this;
  }

  public String getDomainLocation() {
    return domainLocation;
  }

  public void setDomainLocation(String domainLocation) {
    this.domainLocation = domainLocation;
  }

  public DomainsPUTBody withDomainLocation(String domainLocation) {
    this.domainLocation = domainLocation;
    return this;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    // The array reference is kept as given, so later writes to the caller's array change this
    // body's content, its equality and its hash.
    this.content = content;
  }

  public DomainsPUTBody withContent(byte[] content) {
    this.content = content;
    return this;
  }

  public Map<String, String> getDeploymentProperties() {
    return deploymentProperties;
  }

  public void setDeploymentProperties(Map<String, String> deploymentProperties) {
    this.deploymentProperties = deploymentProperties;
  }

  public DomainsPUTBody withDeploymentProperties(Map<String, String> deploymentProperties) {
    this.deploymentProperties = deploymentProperties;
    return this;
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
  }

  public DomainsPUTBody withAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DomainsPUTBody)) {
      return false;
    }
    DomainsPUTBody other = (DomainsPUTBody) o;
    // Arrays.equals makes two bodies with separate arrays {1, 2} and {1, 2} equal; two null
    // contents also compare equal.
    return Objects.equals(id, other.id) && Objects.equals(domainLocation, other.domainLocation) && java.util.Arrays.equals(content, other.content) && Objects.equals(deploymentProperties, other.deploymentProperties) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode follows the same rule and gives 0 for null content.
    return Objects.hash(id, domainLocation, java.util.Arrays.hashCode(content), deploymentProperties, additionalProperties);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
