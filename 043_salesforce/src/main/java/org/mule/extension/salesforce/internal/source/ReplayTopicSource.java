/*
 * Listener for a streaming topic that supports replay. getSubscribeParams puts the configured
 * topic under the "/topic" path and passes on the replay option, optional replay id and
 * auto-replay flag. Because of that prefix, the base class's limit check always compares this
 * source against the durable streaming API events limit.
 */
package org.mule.extension.salesforce.internal.source;

import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.metadata.TopicMetadataResolver;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Streaming;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.source.ClusterSupport;
import org.mule.runtime.extension.api.annotation.source.EmitsResponse;
import org.mule.runtime.extension.api.annotation.source.SourceClusterSupport;

/**
 * Listens to a Salesforce topic, with support for replaying events.
 */
@Alias("replay-topic-listener")
@EmitsResponse
@Streaming
@MetadataScope(outputResolver = TopicMetadataResolver.class, keysResolver = TopicMetadataResolver.class)
@MediaType("*/*")
@ClusterSupport(SourceClusterSupport.DEFAULT_PRIMARY_NODE_ONLY)
public class ReplayTopicSource extends AbstractReplayStreamingSource {

  /**
   * Also the metadata key, so the chosen topic drives the output type resolved by
   * TopicMetadataResolver.
   */
  @MetadataKeyId
  @Parameter
  private String topic;

  @Parameter
  @Summary("Specifies what kind of events the subscriber will receive")
  private ReplayOption replayOption;

  /**
   * Optional, so it may be null; it is passed through unchanged to SubscribeParams.
   */
  @Parameter
  @Optional
  @DisplayName("Replay Id")
  @Summary("Subscriber receives all events after the event specified by its replayId value")
  private String replayId;

  @Parameter
  @DisplayName("Replay failed events if any or resume from last replay id")
  private boolean autoReplay;

  @Override
  protected SubscribeParams getSubscribeParams() {
    // Both "Foo" and "/Foo" become "/topic/Foo"; a value that already starts with "/topic/" gets a
    // second prefix, e.g. "/topic/Foo" becomes "/topic/topic/Foo". Resume-from-last is true only
    // when the option is FROM_LAST_REPLAY_ID.
    return new SubscribeParams(topic.startsWith("/") ? "/topic" + topic : "/topic/" + topic,
                               replayId, replayOption, autoReplay, ReplayOption.FROM_LAST_REPLAY_ID.equals(replayOption));
  }

}
