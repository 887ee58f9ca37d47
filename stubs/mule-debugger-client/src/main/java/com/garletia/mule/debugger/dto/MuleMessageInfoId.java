// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names the event paused in an application, which resume, step and evaluation act on.
 */
public class MuleMessageInfoId implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String appName;
  private final String eventId;

  public MuleMessageInfoId(String appName, String eventId) {
    this.appName = appName;
    this.eventId = eventId;
  }

  public String getAppName() {
    return appName;
  }

  public String getEventId() {
    return eventId;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof MuleMessageInfoId && Objects.equals(appName, ((MuleMessageInfoId) obj).appName)
        && Objects.equals(eventId, ((MuleMessageInfoId) obj).eventId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appName, eventId);
  }
}
