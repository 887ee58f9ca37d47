package org.mule.extension.salesforce.internal.service.streaming.replayidtracking;

import java.util.Optional;

/**
 * Stores and reads the replay id per channel. setStartReplayId keeps the first value,
 * setReplayIdWithOverwrite always replaces it, and a missing id comes back as an empty Optional.
 */
public interface ReplayTracker {

  /**
   * Saves replay id (event sequence number) to map. Can be invoked only once for a specific flow and destination. Another attempts
   * to save or overwrite the value will be ignored
   *
   * @param channelName topic name the replay id corresponds to, eg. /topic/LeadNotifications
   * @param replayId replayId to save (be used to reconnect)
   */
  void setStartReplayId(String channelName, long replayId);

  /**
   * Saves replay id (event sequence number) to map and overwrite event (sequence number) which is currently held for given topic.
   *
   * @param channelName topic name the replay id corresponds to, eg. /topic/LeadNotifications
   * @param replayId replayId to save (be used to reconnect)
   */
  void setReplayIdWithOverwrite(String channelName, long replayId);

  /**
   *
   * @param channelName topic name the replay id corresponds to
   * @return replayId for given topic
   */
  Optional<Long> getReplayId(String channelName);

}
