package org.mule.extension.salesforce.internal.service.streaming.replayidtracking;

import static java.lang.String.format;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;

/**
 * Tracks replayId from inbound messages, stores it in a map and injects into outbound subscription request.
 */
public class SalesforceReplayExtension implements ClientSession.Extension, ReplayTracker {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(SalesforceReplayExtension.class);
  private static final String STARTING_WITH_MESSAGE = "Starting with: ";
  private static final String EXTENSION_NAME = "replay";
  private static final String DATA = "data";
  private static final String EVENT = "event";
  private static final String REPLAY_ID = "replayId";

  /**
   * Map in which we keep last replayId for specific flow and specific destination. It is static, so it is shared by all
   * instances of this extension and keyed by flow name and destination.
   */
  private static final ConcurrentMap<String, Long> dataMap = new ConcurrentHashMap();
  /**
   * Set only from the handshake reply. Until the server confirms the replay extension, inbound ids
   * are not tracked and subscriptions carry no replay id.
   */
  private final AtomicBoolean supported = new AtomicBoolean();
  private final String flowName;

  /**
   * Create new instance of extension for Bayeux client.
   *
   * @param flowName name of the flow, should be unique across all Mule application
   */
  public SalesforceReplayExtension(String flowName) {
    this.flowName = flowName;
  }

  /**
   * Works only after the handshake has enabled replay. It stores the replayId from data.event of
   * an inbound message under this flow and the message channel. Each new id replaces the earlier
   * one, so a resubscribe resumes from the latest event.
   */
  public boolean rcv(ClientSession session, Message.Mutable message) {
    if (!supported.get()) {
      return true;
    }
    Map<String, Object> eventData = getMapFromPath(message, DATA, EVENT);
    // Going through the string form accepts any numeric type. For example, Integer 42 becomes "42"
    // and then 42L.
    Long data = eventData != null ? Long.valueOf(String.valueOf(eventData.get(REPLAY_ID))) : null;
    if (data != null) {
      try {
        dataMap.put(getReplayIdMapKey(message.getChannel()), data);
      } catch (ClassCastException e) {
        logger.error("processing replay extension", e, () -> quickMap("message", message));
        return false;
      }
    }
    return true;
  }

  public boolean rcvMeta(ClientSession session, Message.Mutable message) {
    // Every handshake reply re-evaluates support. Replay is enabled only when the server echoes
    // ext.replay as true.
    if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
      Map<String, Object> ext = message.getExt(false);
      supported.set(ext != null && Boolean.TRUE.equals(ext.get(EXTENSION_NAME)));
    }
    return true;
  }

  public boolean sendMeta(ClientSession session, Message.Mutable message) {
    if (Channel.META_HANDSHAKE.equals(message.getChannel())) {
      // Every outgoing handshake advertises the replay extension so the server can echo it back.
      message.getExt(true).put(EXTENSION_NAME, Boolean.TRUE);
    } else if (Channel.META_SUBSCRIBE.equals(message.getChannel())) {
      if (supported.get()) {
        // Stored keys drop the filter, so the subscription name is trimmed the same way before
        // lookup. For example, "/topic/A?filter=x" becomes "/topic/A", which is also the key
        // inside the ext map.
        String channelName = removeFilterFromTopicName((String) message.get(Message.SUBSCRIPTION_FIELD));
        Long startReplayIdForCurrentChannel = dataMap.get(getReplayIdMapKey(channelName));
        // Without a stored id, the subscription goes out with no replay data.
        if (startReplayIdForCurrentChannel != null) {
          Map<String, Long> startReplayIdMap = new HashMap<>();
          startReplayIdMap.put(channelName, startReplayIdForCurrentChannel);
          message.getExt(true).put(EXTENSION_NAME, startReplayIdMap);
        }
      }
    }
    return true;
  }

  @Override
  public void setStartReplayId(String channelName, long replayId) {
    // Only the first value is stored; an existing one is kept and reported.
    Long oldValue = dataMap.putIfAbsent(getReplayIdMapKey(channelName), replayId);
    if (oldValue == null) {
      logger.info(format("Start replayId for source on flow: \"%s\" and channel: \"%s\" has been set", flowName, channelName),
                  STARTING_WITH_MESSAGE + replayId);
    } else {
      logger.info(format("Last replayId for source on flow: \"%s\" and channel: \"%s\" has been found", flowName, channelName),
                  STARTING_WITH_MESSAGE + oldValue);
    }
  }

  @Override
  public void setReplayIdWithOverwrite(String channelName, long replayId) {
    // This is an unconditional put, so it also replaces ids recorded by rcv.
    dataMap.put(getReplayIdMapKey(channelName), replayId);
    logger.info(format("Start replayId for source on flow: \"%s\" and channel: \"%s\" has been overwritten", flowName,
                       channelName),
                STARTING_WITH_MESSAGE + replayId);
  }

  @Override
  public Optional<Long> getReplayId(String channelName) {
    return Optional.ofNullable(dataMap.get(getReplayIdMapKey(channelName)));
  }

  /**
   * Removes the filter part (everything from '?') from a topic name.
   *
   * @param topicName topic name, eg. /topic/LeadsNotifications or /topic/LeadsNotifications?filter=someFilter
   * @return topic name without filter
   */
  private static String removeFilterFromTopicName(String topicName) {
    return topicName.contains("?") ? topicName.substring(0, topicName.indexOf('?')) : topicName;
  }

  // Walks nested maps along the given keys and returns null as soon as a level is missing.
  private static Map<String, Object> getMapFromPath(Map<String, Object> map, String... keys) {
    for (String key : keys) {
      map = map.get(key) != null ? (Map<String, Object>) map.get(key) : null;
      if (map == null) {
        break;
      }
    }
    return map;
  }

  /**
   * The key is the flow name without underscores, then "_", then the unfiltered channel. For
   * example, "my_flow" and "/topic/A?x=1" give "myflow_/topic/A". The map is static, so flows
   * whose names differ only by underscores share entries.
   */
  private String getReplayIdMapKey(String channelName) {
    return format("%s_%s", flowName.replace("_", ""), removeFilterFromTopicName(channelName));
  }
}
