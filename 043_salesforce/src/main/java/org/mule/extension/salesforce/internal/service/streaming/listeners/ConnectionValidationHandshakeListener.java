/*
 * Logs a warning with the channel and message whenever a handshake or connect reply is not
 * successful, and does nothing for successful replies. It takes no other action, and the method
 * returns normally in both cases.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.helpers.logger.ConnectorLogger;

public class ConnectionValidationHandshakeListener implements ClientSessionChannel.MessageListener {

  private static final ConnectorLogger logger = newInstance(ConnectionValidationHandshakeListener.class);

  @Override
  public void onMessage(ClientSessionChannel channel, Message message) {
    if(!message.isSuccessful()) {
      logger.warn("validate the connection", "the message was not successful on either 'handshake' or 'connect' channel",
                  "Throwing an exception", () -> quickMap("channel", channel, "message", message));
    }
  }
}
