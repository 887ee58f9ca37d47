/*
 * Serializable value holder that pairs an int count with a map from string keys to Boolean flags,
 * compared by value.
 */
package org.mule.extension.salesforce.api.stream;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class PushEventResult  implements Serializable{

  private static final long serialVersionUID = -6888411606466288857L;
  private int fanoutCount;
  private Map<String, Boolean> userOnlineStatus;

  public int getFanoutCount() {
    return fanoutCount;
  }

  public void setFanoutCount(int fanoutCount) {
    this.fanoutCount = fanoutCount;
  }

  public Map<String, Boolean> getUserOnlineStatus() {
    return userOnlineStatus;
  }

  public void setUserOnlineStatus(Map<String, Boolean> userOnlineStatus) {
    this.userOnlineStatus = userOnlineStatus;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    PushEventResult that = (PushEventResult) o;
    // equals reads through the getters while hashCode reads the fields directly. Both must keep
    // covering the same two values so that equal objects share a hash.
    return getFanoutCount() == that.getFanoutCount() &&
        Objects.equals(getUserOnlineStatus(), that.getUserOnlineStatus());
  }

  @Override
  public int hashCode() {
    return Objects.hash(fanoutCount, userOnlineStatus);
  }
}
