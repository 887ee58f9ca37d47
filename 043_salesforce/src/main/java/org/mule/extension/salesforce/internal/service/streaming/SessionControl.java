/*
 * Declares the callbacks a streaming client uses on its owner: reading the session id, keeping one
 * BayeuxClient per channel name, and requesting a restart of a listener's source.
 */
package org.mule.extension.salesforce.internal.service.streaming;

import org.cometd.client.BayeuxClient;

public interface SessionControl {

  String getSessionIdFromConnection();

  void addNewClientToBayeuxClientsMap(String channelName, BayeuxClient bayeuxClient);

  boolean clientAlreadyExistsInBayeuxClientsMap(String channelName);

  BayeuxClient getBayeuxClientFromBayeuxClientsMap(String channelName);

  void triggerSourceRestart(boolean reconnect, String listener);

}
