/*
 * Agent operations for collecting an application's message processor notifications: turning
 * collection on and off, buffering notifications handed in by handlers, and reading them back up
 * to chunkSize at a time.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.domain.tryit.MessageHistoryCollectorInternalHandlerNotEnabledException;
import java.util.List;

/**
 * The contract of the agent service implemented by MuleAgentMessageHistory.
 */
public interface MessageHistory {

  void enableMessageHistory(String applicationName) throws MessageHistoryCollectorInternalHandlerNotEnabledException;

  List<AgentTrackingNotification> retrieveNotifications(String applicationName, int chunkSize);

  void disableMessageHistory(String applicationName);

  void bufferAgentTrackingNotifications(String applicationName, List<AgentTrackingNotification> agentTrackingNotifications);

}
