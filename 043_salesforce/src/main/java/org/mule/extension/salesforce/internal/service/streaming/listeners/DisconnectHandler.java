/*
 * Handles a disconnect message on a client channel by logging it and then restarting the streaming
 * source through the client's session control. It makes no success check, so every message
 * delivered to this listener triggers a restart.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.Objects;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;

public class DisconnectHandler implements ClientSessionChannel.MessageListener {

  private final StreamingClient streamingClient;
  private static final ConnectorLogger logger = newInstance(DisconnectHandler.class);

  private static final String CHANNEL_MESSAGE = "channel";
  private static final String MESSAGE_LITERAL = "message";
  private static final String ERROR = "error";

  public DisconnectHandler(StreamingClient streamingClient) {
    this.streamingClient = streamingClient;
  }

  @Override
  public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
    String error = (String) message.get(ERROR);
    // A missing 'error' field is replaced by a fixed text, so the log and the restart always carry
    // a non-null reason.
    String errorMessage = Objects.isNull(error) ? "Unknown disconnect error": error;
    logger.info("A disconnect message has been received", "Error handling routine follows",
                () -> quickMap(new Object[][] {
                    {"instance", streamingClient.getClient().getURL()},
                    {"channel", clientSessionChannel},
                    {"clientId", message.getClientId()},
                    {MESSAGE_LITERAL, message},
                    {"error", errorMessage},}));

    // Passes true, as the 401 branch of AuthFailureListener does, unlike the other failure paths
    // there, which pass false.
    streamingClient.getSessionControl().triggerSourceRestart(true, errorMessage);

  }

}
