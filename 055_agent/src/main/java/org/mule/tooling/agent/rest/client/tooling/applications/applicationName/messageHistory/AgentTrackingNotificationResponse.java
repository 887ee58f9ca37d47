/*
 * Holds one tracking notification that the agent returns from message history, as a mutable bean
 * with a getter and a setter for each field. Jackson fills it when MessageHistory reads a list of
 * these. Fields the class does not declare are skipped rather than failing the read. The nested
 * component location and event use their own model types, and toString lists every field by
 * reflection.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.component.location.ComponentLocation;

/**
 * A notification the agent kept for an event going through a flow while message history was on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentTrackingNotificationResponse {

  private String application;
  /**
   * A primitive, so a notification without a timestamp reads as 0 rather than null.
   */
  private long timestamp;
  private String notificationType;
  private String pipelineType;
  private String action;
  private String resourceIdentifier;
  private String source;
  /**
   * Read into the tooling event model's location type, not into the runtime's.
   */
  private ComponentLocation componentLocation;
  /**
   * Left null when absent from the JSON; no empty list is put in its place.
   */
  private List<String> annotations;
  /**
   * Correlation, transaction and branch ids are kept as plain strings, with no parsing or checks.
   */
  private String correlationId;
  private String transactionId;
  private String parentBranchId;
  private String branchId;
  private String customEventName;
  /**
   * Null when the notification has no custom properties field. The setter stores the given map
   * itself, so later changes to that map show here.
   */
  private Map<String, String> customEventProperties;
  /**
   * Deserialized into the tooling EventModel type, so its shape must match what the agent sends
   * for the event.
   */
  private EventModel event;

  public String getApplication() {
    return application;
  }

  public void setApplication(String application) {
    this.application = application;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getNotificationType() {
    return notificationType;
  }

  public void setNotificationType(String notificationType) {
    this.notificationType = notificationType;
  }

  public String getPipelineType() {
    return pipelineType;
  }

  public void setPipelineType(String pipelineType) {
    this.pipelineType = pipelineType;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getResourceIdentifier() {
    return resourceIdentifier;
  }

  public void setResourceIdentifier(String resourceIdentifier) {
    this.resourceIdentifier = resourceIdentifier;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public ComponentLocation getComponentLocation() {
    return componentLocation;
  }

  public void setComponentLocation(ComponentLocation componentLocation) {
    this.componentLocation = componentLocation;
  }

  public List<String> getAnnotations() {
    return annotations;
  }

  public void setAnnotations(List<String> annotations) {
    this.annotations = annotations;
  }

  public String getCorrelationId() {
    return correlationId;
  }

  public void setCorrelationId(String correlationId) {
    this.correlationId = correlationId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getParentBranchId() {
    return parentBranchId;
  }

  public void setParentBranchId(String parentBranchId) {
    this.parentBranchId = parentBranchId;
  }

  public String getBranchId() {
    return branchId;
  }

  public void setBranchId(String branchId) {
    this.branchId = branchId;
  }

  public String getCustomEventName() {
    return customEventName;
  }

  public void setCustomEventName(String customEventName) {
    this.customEventName = customEventName;
  }

  public Map<String, String> getCustomEventProperties() {
    return customEventProperties;
  }

  public void setCustomEventProperties(Map<String, String> customEventProperties) {
    this.customEventProperties = customEventProperties;
  }

  public EventModel getEvent() {
    return event;
  }

  public void setEvent(EventModel event) {
    this.event = event;
  }


  @Override
  public String toString() {
    // Prints each field by reflection in short-prefix style, and nested objects through their own
    // toString.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
