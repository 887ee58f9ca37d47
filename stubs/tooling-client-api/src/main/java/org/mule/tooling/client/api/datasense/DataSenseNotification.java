// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseNotification, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;
import java.util.Optional;

import org.mule.tooling.client.api.component.location.ComponentLocation;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataComponent;

/** Something DataSense reports about a component: an error or warning, why, and where. */
public class DataSenseNotification implements Serializable {

  private final DataSenseNotificationType notificationType;
  private final MetadataComponent metadataComponent;
  private final String failingElement;
  private final FailureCode failureCode;
  private final I18nMessage message;
  private final I18nMessage reason;
  private final ComponentLocation componentLocation;

  public DataSenseNotification(DataSenseNotificationType notificationType, MetadataComponent metadataComponent,
                               String failingElement, FailureCode failureCode, I18nMessage message, I18nMessage reason,
                               ComponentLocation componentLocation) {
    this.notificationType = notificationType;
    this.metadataComponent = metadataComponent;
    this.failingElement = failingElement;
    this.failureCode = failureCode;
    this.message = message;
    this.reason = reason;
    this.componentLocation = componentLocation;
  }

  public DataSenseNotificationType getNotificationType() {
    return notificationType;
  }

  public Optional<MetadataComponent> getMetadataComponent() {
    return Optional.ofNullable(metadataComponent);
  }

  public Optional<String> getFailingElement() {
    return Optional.ofNullable(failingElement);
  }

  public Optional<FailureCode> getFailureCode() {
    return Optional.ofNullable(failureCode);
  }

  public I18nMessage getMessage() {
    return message;
  }

  public Optional<I18nMessage> getReason() {
    return Optional.ofNullable(reason);
  }

  public Optional<ComponentLocation> getComponentLocation() {
    return Optional.ofNullable(componentLocation);
  }
}
