/*
 * Holds the request body for deploying an application: an id, either a location on the agent's
 * machine or the raw content, a domain name, deployment properties, and any extra fields kept by
 * name in a map. The three-argument constructor covers deploying by location. Content and
 * properties are set afterwards through setters or the chaining with methods, which return this
 * instance. Equality and hash code compare content by its bytes, not by array identity.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.model;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * An application to deploy: by its location on the agent's machine or by its content.
 */
public class ApplicationsPUTBody {

  private String id;
  private String appLocation;
  private String domainName;
  /**
   * Stored by reference: the setter keeps the caller's array, so changing that array afterwards
   * changes this body and its hash code.
   */
  private byte[] content;
  /**
   * Null until set; neither constructor creates an empty map.
   */
  private Map<String, String> deploymentProperties;
  private Map<String, Object> additionalProperties = new HashMap<>();

  public ApplicationsPUTBody() {}

  public ApplicationsPUTBody(String id, String appLocation, String domainName) {
    this.id = id;
    this.appLocation = appLocation;
    this.domainName = domainName;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public ApplicationsPUTBody withId(String id) {
    this.id = id;
    return this;
  }

  public String getAppLocation() {
    return appLocation;
  }

  public void setAppLocation(String appLocation) {
    this.appLocation = appLocation;
  }

  public ApplicationsPUTBody withAppLocation(String appLocation) {
    this.appLocation = appLocation;
    return this;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public ApplicationsPUTBody withDomainName(String domainName) {
    this.domainName = domainName;
    return this;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public ApplicationsPUTBody withContent(byte[] content) {
    this.content = content;
    return this;
  }

  public Map<String, String> getDeploymentProperties() {
    return deploymentProperties;
  }

  public void setDeploymentProperties(Map<String, String> deploymentProperties) {
    this.deploymentProperties = deploymentProperties;
  }

  public ApplicationsPUTBody withDeploymentProperties(Map<String, String> deploymentProperties) {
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

  public ApplicationsPUTBody withAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ApplicationsPUTBody)) {
      return false;
    }
    ApplicationsPUTBody other = (ApplicationsPUTBody) o;
    // Arrays.equals makes two bodies with equal bytes in separate arrays compare equal, where
    // Objects.equals would compare the array references.
    return Objects.equals(id, other.id) && Objects.equals(appLocation, other.appLocation) && Objects.equals(domainName, other.domainName) && java.util.Arrays.equals(content, other.content) && Objects.equals(deploymentProperties, other.deploymentProperties) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode is passed in as one value, matching the byte comparison in equals, so equal
    // bodies hash alike.
    return Objects.hash(id, appLocation, domainName, java.util.Arrays.hashCode(content), deploymentProperties, additionalProperties);
  }

  @Override
  public String toString() {
    // Reflection prints content element by element, so a large archive produces a long string.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
