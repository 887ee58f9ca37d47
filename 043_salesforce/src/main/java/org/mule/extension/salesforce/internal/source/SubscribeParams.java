/*
 * Holds a source's subscription settings: the topic path, an optional replay id and option, and
 * two flags. These flags decide isObjectStoreInteractionRequired. Only resumeFromLastReplayOnly is
 * final, but no setters are present, so values are fixed once constructed.
 */
package org.mule.extension.salesforce.internal.source;

import org.mule.extension.salesforce.api.stream.ReplayOption;

public class SubscribeParams {

  private String topic;
  private String replayId;
  private boolean automaticReplay;
  private ReplayOption replayOption;
  private final boolean resumeFromLastReplayOnly;

  /**
   * Topic-only form: no replay id or option, and both flags false, so no object store interaction
   * is required.
   */
  public SubscribeParams(String topic) {
    this(topic, null, null, false, false);
  }

  public SubscribeParams(String topic, String replayId, ReplayOption replayOption, boolean automaticReplay,
                         boolean resumeFromLastReplayOnly) {
    this.topic = topic;
    this.replayId = replayId;
    this.automaticReplay = automaticReplay;
    this.replayOption = replayOption;
    this.resumeFromLastReplayOnly = resumeFromLastReplayOnly;
  }

  public String getTopic() {
    return topic;
  }

  public String getReplayId() {
    return replayId;
  }

  public ReplayOption getReplayOption() {
    return replayOption;
  }

  public boolean isAutomaticReplay() {
    return automaticReplay;
  }

  public boolean isResumeFromLastReplayOnly() {
    return resumeFromLastReplayOnly;
  }

  /**
   * True when either auto-replay or resume-from-last is set; e.g. auto-replay false with
   * FROM_LAST_REPLAY_ID still returns true.
   */
  public boolean isObjectStoreInteractionRequired() {
    return resumeFromLastReplayOnly || automaticReplay;
  }
}
