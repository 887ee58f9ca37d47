/*
 * Listener for a named streaming channel that supports replay. getSubscribeParams turns the
 * configured channel, replay option, optional replay id and auto-replay flag into a
 * SubscribeParams, which the base class uses for its limit check and for the streaming client. The
 * channel name gets a leading slash if it lacks one, and resume-from-last-replay is derived from
 * the chosen replay option.
 */
package org.mule.extension.salesforce.internal.source;

import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.metadata.StreamingChannelMetadataResolver;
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
 * Listens to a Salesforce streaming channel, with support for replaying events.
 */
@Alias("replay-channel-listener")
@EmitsResponse
@Streaming
@MetadataScope(outputResolver = StreamingChannelMetadataResolver.class, keysResolver = StreamingChannelMetadataResolver.class)
@MediaType("*/*")
@ClusterSupport(SourceClusterSupport.DEFAULT_PRIMARY_NODE_ONLY)
public class ReplayStreamingChannelSource extends AbstractReplayStreamingSource {

  /**
   * Also the metadata key, so the chosen channel drives the output type resolved by
   * StreamingChannelMetadataResolver.
   */
  @MetadataKeyId
  @Parameter
  private String streamingChannel;

  @Parameter
  @Summary("Determines what events the subscriber will receive")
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

  @Summary("In previous versions this parameter was used to specify the size of the event queue which which can lead to memory issues. Now the messages are streamed and no buffering is needed.")
  @Parameter
  @DisplayName("The size (in bytes) of the event queue (Deprecated)")
  @Optional
  private Long bufferSizeInBytes;

  @Override
  protected SubscribeParams getSubscribeParams() {
    // "MyChannel" becomes "/MyChannel", while "/u/MyChannel" stays as is and later falls under the
    // "/u/" branch of checkLimits. The last argument is true only for FROM_LAST_REPLAY_ID, so a
    // null option gives false.
    return new SubscribeParams(streamingChannel.startsWith("/") ? streamingChannel : "/" + streamingChannel,
                               replayId, replayOption, autoReplay, ReplayOption.FROM_LAST_REPLAY_ID.equals(replayOption));
  }

}
