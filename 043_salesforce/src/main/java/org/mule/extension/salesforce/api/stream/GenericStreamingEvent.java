package org.mule.extension.salesforce.api.stream;

import java.io.Serializable;
import java.util.List;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;

/**
 * One event pushed to a generic streaming channel: its payload and, optionally, the users it goes to (all subscribers
 * when none).
 */
public class GenericStreamingEvent implements Serializable {

  private static final long serialVersionUID = 1L;

  @Parameter
  private String payload;

  @Parameter
  @Optional
  private List<String> userIds;

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public List<String> getUserIds() {
    return userIds;
  }

  public void setUserIds(List<String> userIds) {
    this.userIds = userIds;
  }
}
