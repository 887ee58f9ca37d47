/*
 * Provides a SessionControl that only hands out session ids from the supplier given at
 * construction; its client-map methods keep no state, so no client is ever recorded, reported as
 * existing or returned, and restart requests are ignored.
 */
package org.mule.extension.salesforce.internal.connection;

import java.util.function.Supplier;

import org.cometd.client.BayeuxClient;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;

public class StreamingClientValidationSessionControl implements SessionControl {

  private final Supplier<String> sessionIdSupplier;

  public StreamingClientValidationSessionControl(Supplier<String> sessionIdSupplier) {
    this.sessionIdSupplier = sessionIdSupplier;
  }

  @Override
  public String getSessionIdFromConnection() {
    // The supplier is called on every request, so no session id is cached here.
    return this.sessionIdSupplier.get();
  }

  @Override
  public void addNewClientToBayeuxClientsMap(String channelName, BayeuxClient bayeuxClient) {

  }

  @Override
  public boolean clientAlreadyExistsInBayeuxClientsMap(String channelName) {
    return false;
  }

  @Override
  public BayeuxClient getBayeuxClientFromBayeuxClientsMap(String channelName) {
    return null;
  }

  @Override
  public void triggerSourceRestart(boolean isNewConnectionNeeded, String errorMessage) {

  }
}
