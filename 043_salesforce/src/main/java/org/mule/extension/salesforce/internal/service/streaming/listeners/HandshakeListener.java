/*
 * Handles handshake replies. A successful handshake immediately subscribes through the streaming
 * client, while a failed one is only logged at debug level with its advice, channel and client id.
 * Failures trigger no restart here.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;

public class HandshakeListener implements ClientSessionChannel.MessageListener {

  private static final ConnectorLogger logger = newInstance(HandshakeListener.class);
  private final StreamingClient streamingClient;

  public HandshakeListener(final StreamingClient streamingClient) {
    this.streamingClient = streamingClient;
  }

  @Override
  public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
    if (message.isSuccessful()) {
      logger.debug("Handshake successful, subscribing",
                   () -> quickMap(
                                  "instance", streamingClient.getClient().getURL(),
                                  "channel", clientSessionChannel,
                                  "message", message));

      // Subscribes with a null argument, unlike SubscribeListener, which subscribes again with the
      // parsed ReplayOption.ALL value after an invalid replay id.
      streamingClient.subscribe(null);
    } else {
      // No recovery is started on this path; the Bayeux advice is logged because it holds the
      // server's reconnect instructions.
      logger.debug("Handshake was not successful",
                   () -> quickMap(new Object[][] {
                       {"instance", streamingClient.getClient().getURL()},
                       {"advice", message.getAdvice()},
                       {"channel", message.getChannel()},
                       {"clientId", message.getClientId()},
                       {"fullMessage", message},
                   }));
    }
  }
}
