/*
 * An immutable result for a component's DataSense resolution: metadata types by name, messages,
 * notifications and a retyping flag. The nested builder starts with empty collections and false,
 * callers override what they have, and build() hands the values to the constructor. The result
 * stores the collections as given and the getters return those same references.
 */
package org.mule.tooling.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.ComponentDataSenseResult;

public class ToolingComponentDataSenseResult implements ComponentDataSenseResult {

  public static final class ComponentDataSenseResultBuilder {

    /**
     * Built once when the builder class loads, from the builder defaults, so it has empty
     * messages, metadata types and notifications and retyping off; every caller gets this same
     * instance.
     */
    public static final ComponentDataSenseResult DEFAULT = new ComponentDataSenseResultBuilder().build();

    /**
     * Defaults let build() run with no setters called: the collections start empty, not null, so
     * getters on a default result return empty values.
     */
    private List<String> messages = Collections.emptyList();;
    private Map<String, MetadataType> metadataTypes = Collections.emptyMap();;
    private List<ComponentDataSenseNotification> notifications = Collections.emptyList();;
    private boolean allowRetyping = false;

    public ComponentDataSenseResult build() {
      return new ToolingComponentDataSenseResult(metadataTypes, messages, notifications, allowRetyping);
    }

    /**
     * Each setter replaces the whole value and returns this for chaining; passing null is stored
     * as null and overrides the empty default.
     */
    public ComponentDataSenseResultBuilder withMetadataTypes(Map<String, MetadataType> metadataTypes) {
      this.metadataTypes = metadataTypes;
      return this;
    }

    public ComponentDataSenseResultBuilder withMessages(List<String> messages) {
      this.messages = messages;
      return this;
    }

    public ComponentDataSenseResultBuilder withNotifications(List<ComponentDataSenseNotification> notifications) {
      this.notifications = notifications;
      return this;
    }

    public ComponentDataSenseResultBuilder withAllowRetyping(boolean allowRetyping) {
      this.allowRetyping = allowRetyping;
      return this;
    }

  }

  private List<String> messages;
  private Map<String, MetadataType> metadataTypes;
  private List<ComponentDataSenseNotification> notifications;
  private boolean allowRetyping;

  /**
   * The parameter order here (metadata types first, then messages) differs from the field order,
   * so the builder is the simpler way to get the arguments right.
   */
  public ToolingComponentDataSenseResult(Map<String, MetadataType> metadataTypes, List<String> messages,
                                         List<ComponentDataSenseNotification> notifications, boolean allowRetyping) {
    this.metadataTypes = metadataTypes;
    this.messages = messages;
    this.notifications = notifications;
    this.allowRetyping = allowRetyping;
  }

  @Override
  public boolean isAllowRetyping() {
    return allowRetyping;
  }

  @Override
  public List<String> getMessages() {
    return messages;
  }

  @Override
  public List<ComponentDataSenseNotification> getNotifcations() {
    return notifications;
  }

  @Override
  public Map<String, MetadataType> getMetadataTypes() {
    return metadataTypes;
  }

}
