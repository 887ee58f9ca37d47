/*
 * Immutable record of a replay id and an optional previous replay id. Equality covers both, while
 * ordering uses only replayId, so events (7, 3) and (7, null) sort together but are not equal.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.util.Objects;

public class FailedEvent implements Comparable<FailedEvent> {

  private final long replayId;
  /**
   * Boxed so it can be null; equals and hashCode handle the null through Objects.
   */
  private final Long prevReplayId;

  public FailedEvent(long replayId, Long prevReplayId) {
    this.replayId = replayId;
    this.prevReplayId = prevReplayId;
  }

  public long getReplayId() {
    return this.replayId;
  }

  public Long getPrevReplayId() {
    return this.prevReplayId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FailedEvent that = (FailedEvent) o;
    return replayId == that.replayId &&
        Objects.equals(prevReplayId, that.prevReplayId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(replayId, prevReplayId);
  }

  @Override
  public int compareTo(FailedEvent o) {
    return Long.compare(this.replayId, o.getReplayId());
  }

  @Override
  public String toString() {
    return String.format("FailedEvent{'replayId' = %s, 'prevReplayId' = %s}", replayId, prevReplayId);
  }
}
