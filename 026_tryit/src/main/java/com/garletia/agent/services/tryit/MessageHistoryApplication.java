/*
 * Buffers tracking notifications for one application in a bounded queue that drops its oldest
 * entries when full, keeping only message-processor notifications, and hands them out in chunks;
 * each poll refreshes a heartbeat timestamp the owner reads to find idle buffers.
 */
package com.garletia.agent.services.tryit;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Queues;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.stream.IntStream;

import org.mule.runtime.api.notification.MessageProcessorNotification;
import org.mule.runtime.core.api.util.ClassUtils;

public class MessageHistoryApplication {

  /**
   * Set at construction, so a buffer that is never polled still ages from its creation time.
   */
  private long heartBeatTime = System.currentTimeMillis();
  private Queue<AgentTrackingNotification> queue;

  public MessageHistoryApplication(int queueSize) {

    Queue<AgentTrackingNotification> queue = EvictingQueue.create(queueSize);
    this.queue = Queues.synchronizedQueue(queue);
  }

  public List<AgentTrackingNotification> pollNotifications(int chunkSize) {
    heartBeatTime = System.currentTimeMillis();
    List<AgentTrackingNotification> notifications = new ArrayList<>();
    // Makes at most chunkSize polls; once the queue is empty, the remaining polls return null and
    // are skipped, so fewer items may come back. A zero or negative chunkSize gives an empty list.
    IntStream.range(0, chunkSize).forEach(nbr -> {
      AgentTrackingNotification notification = queue.poll();
      if (notification != null) {
        notifications.add(notification);
      }
    });
    return notifications;
  }

  public long getHeartBeatTime() {
    return heartBeatTime;
  }

  public void addNotifications(List<AgentTrackingNotification> notifications) {
    notifications.forEach(notification -> {
      // A notification is kept only if its type string equals the MessageProcessorNotification
      // class name; all others are dropped.
      if (notification.getNotificationType()
          .equals(ClassUtils.getClassName(MessageProcessorNotification.class))) {
        queue.add(notification);
      }
    });
  }
}
