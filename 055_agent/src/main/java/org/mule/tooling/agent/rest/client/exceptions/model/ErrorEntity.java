/*
 * Holds the error body the agent returns with a failed call: a type, a message and a detail, with
 * every other JSON field kept by name in a map. Jackson fills the three named fields through their
 * setters and hands each unknown field to setAdditionalProperty. The with methods set one field
 * and return the same instance, so calls can be chained. Equality and hash code take in all four
 * fields, the map included.
 */
package org.mule.tooling.agent.rest.client.exceptions.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * The error body the agent sends with a failed call.
 */
public class ErrorEntity {

  private String errorType;
  private String errorMessage;
  private String errorDetail;
  /**
   * Starts empty and is never replaced, so getAdditionalProperties returns the live map, and
   * changes made through it show up in equals and hashCode.
   */
  private Map<String, Object> additionalProperties = new HashMap<>();

  public ErrorEntity() {}

  public ErrorEntity(String errorType, String errorMessage, String errorDetail) {
    this.errorType = errorType;
    this.errorMessage = errorMessage;
    this.errorDetail = errorDetail;
  }

  public String getErrorType() {
    return errorType;
  }

  public void setErrorType(String errorType) {
    this.errorType = errorType;
  }

  public ErrorEntity withErrorType(String errorType) {
    this.errorType = errorType;
    return this;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public ErrorEntity withErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
    return this;
  }

  public String getErrorDetail() {
    return errorDetail;
  }

  public void setErrorDetail(String errorDetail) {
    this.errorDetail = errorDetail;
  }

  public ErrorEntity withErrorDetail(String errorDetail) {
    this.errorDetail = errorDetail;
    return this;
  }

  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  /**
   * A repeated name replaces the earlier value, since this is a plain put.
   */
  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
  }

  public ErrorEntity withAdditionalProperty(String name, Object value) {
    additionalProperties.put(name, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ErrorEntity)) {
      return false;
    }
    ErrorEntity other = (ErrorEntity) o;
    return Objects.equals(errorType, other.errorType) && Objects.equals(errorMessage, other.errorMessage)
        && Objects.equals(errorDetail, other.errorDetail) && Objects.equals(additionalProperties, other.additionalProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(errorType, errorMessage, errorDetail, additionalProperties);
  }
}
