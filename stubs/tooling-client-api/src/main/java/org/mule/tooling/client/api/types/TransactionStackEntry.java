// Stand-in for outside code: org.mule.tooling.client.api.types.TransactionStackEntry, with the members its callers use.
package org.mule.tooling.client.api.types;

import java.io.Serializable;

import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.component.location.ComponentLocation;

/** A component a recorded message passed, with the event as the component left it. */
public class TransactionStackEntry implements Serializable {

  private long timestamp;
  private ComponentLocation componentLocation;
  private EventModel eventModel;

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public ComponentLocation getComponentLocation() {
    return componentLocation;
  }

  public void setComponentLocation(ComponentLocation componentLocation) {
    this.componentLocation = componentLocation;
  }

  public EventModel getEventModel() {
    return eventModel;
  }

  public void setEventModel(EventModel eventModel) {
    this.eventModel = eventModel;
  }
}
