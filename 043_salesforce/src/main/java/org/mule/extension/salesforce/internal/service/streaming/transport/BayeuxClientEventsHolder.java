/*
 * Keeps per-subscription queues of incoming Bayeux messages, each paired with an interrupt flag,
 * in one static map shared by the whole process. Each queue is keyed by channel and flow name, and
 * createMessageHolderForStreamingClient must run for a pair before the other per-pair calls use
 * it. Producers then append batches with addMessages, and consumers drain the queue one message at
 * a time with popMessage, checking hasMessages or size. Another thread can stop a loop that drains
 * the queue by setting the flag stored beside it through setInterruptLoopFlag.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cometd.bayeux.Message;

public class BayeuxClientEventsHolder {

  /**
   * Static, so every caller of the singleton sees the same queues; the concurrent map lets threads
   * for different subscriptions add and look up entries without locking.
   */
  private static final Map<String, EventsCache> eventsCache = new ConcurrentHashMap<>();

  private BayeuxClientEventsHolder() {

  }

  public static BayeuxClientEventsHolder getInstance() {
    return BayeuxClientEventsHolder.LazyHolder.INSTANCE;
  }

  /*Initialization on demand holder idiom: thread-safe singleton initialization*/
  private static class LazyHolder {

    private static final BayeuxClientEventsHolder INSTANCE = new BayeuxClientEventsHolder();
  }

  private static class EventsCache {

    private final ConcurrentLinkedQueue<Message.Mutable> messages;
    private final AtomicBoolean interruptLoop;

    public EventsCache() {
      messages = new ConcurrentLinkedQueue<>();
      interruptLoop = new AtomicBoolean(false);
    }

    public void addAll(List<Message.Mutable> newNessages) {
      messages.addAll(newNessages);
    }

    public Message.Mutable popMessage() {
      return messages.poll();
    }

    public boolean hasMessages() {
      return messages.size() > 0;
    }

    public int size() {
      return messages.size();
    }

    /**
     * Returns the live AtomicBoolean rather than its current value, so a caller holding it sees
     * later calls to setInterruptLoopFlag.
     */
    public AtomicBoolean isLoopInterrupted() {
      return interruptLoop;
    }

    public void setInterruptLoopFlag(boolean interruptLoopFlag) {
      this.interruptLoop.set(interruptLoopFlag);
    }

  }

  public void addMessages(final String channelName, final String flowName, final List<Message.Mutable> newMessages) {
    // The holder for this pair must already exist; otherwise get returns null and this line throws
    // NullPointerException. The same holds for popMessage, size and isLoopInterrupted.
    eventsCache.get(getStorageKey(channelName, flowName)).addAll(newMessages);
  }

  public Message.Mutable popMessage(final String channelName, final String flowName) {
    // Returns null when the queue is empty, as poll does.
    return eventsCache.get(getStorageKey(channelName, flowName)).popMessage();
  }

  public boolean hasMessages(final String channelName, final String flowName) {
    // Unlike the other lookups, a missing holder gives false instead of failing.
    return Optional.ofNullable(eventsCache.get(getStorageKey(channelName, flowName))).map(EventsCache::hasMessages)
        .orElse(false);
  }

  public int size(final String channelName, final String flowName) {
    return eventsCache.get(getStorageKey(channelName, flowName)).size();
  }

  public void createMessageHolderForStreamingClient(final String channelName, final String flowName) {
    // put replaces any existing holder for the same pair, which drops its queued messages and
    // resets its interrupt flag to false.
    eventsCache.put(getStorageKey(channelName, flowName), new EventsCache());
  }

  public AtomicBoolean isLoopInterrupted(final String channelName, final String flowName) {
    return eventsCache.get(getStorageKey(channelName, flowName)).isLoopInterrupted();
  }

  public void setInterruptLoopFlag(final String channelName, final String flowName, boolean interruptLoopFlag) {
    // If no holder exists for the pair, nothing is done.
    Optional.ofNullable(eventsCache.get(getStorageKey(channelName, flowName)))
        .ifPresent(cache -> cache.setInterruptLoopFlag(interruptLoopFlag));
  }

  private static String getStorageKey(final String channelName, final String flowName) {
    // For example, channel "/topic/Leads" and flow "main" give the key "/topic/Leads_main".
    return String.format("%s_%s", channelName, flowName);
  }

}
