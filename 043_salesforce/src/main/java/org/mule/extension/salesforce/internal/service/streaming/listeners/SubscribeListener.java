/*
 * Handles subscribe replies from the client session. A success is logged with the subscribed
 * topic, and a failure is sorted by its error text into one of three recoveries. An invalid replay
 * id leads to a new subscription with the ReplayOption.ALL value. An internal server error, or any
 * other error, restarts the source through the session control given to the constructor.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.salesforce.api.stream.ReplayOption;
import org.mule.extension.salesforce.internal.service.streaming.SessionControl;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;

public class SubscribeListener implements ClientSession.MessageListener {

  private static final ConnectorLogger logger = newInstance(SubscribeListener.class);
  private static final String ERROR = "error";
  private static final String FAILURE = "failure";
  private static final String CHANNEL = "channel";
  private static final String MESSAGE_LITERAL = "message";

  /**
   * Supplied separately from the streaming client and used for both restart paths. The client
   * itself is used only for its URL and for subscribing again.
   */
  private final SessionControl sessionControl;
  private final StreamingClient streamingClient;

  public SubscribeListener(SessionControl sessionControl, StreamingClient streamingClient) {
    this.sessionControl = sessionControl;
    this.streamingClient = streamingClient;
  }

  @Override
  public void onMessage(Message message) {
    if (message.isSuccessful()) {
      logger.info("Channel Subscription", "Successfully subscribed",
                  () -> quickMap(new Object[][] {
                      {"instance", streamingClient.getClient().getURL()},
                      {"topic", message.get("subscription")},
                      {CHANNEL, message.getChannel()},
                      {MESSAGE_LITERAL, message},
                  }));
    } else {
      // Prefers the 'error' field and falls back to 'failure'; both may be absent, which leaves
      // error null.
      final Object error = message.get(ERROR) == null ? message.get(FAILURE) : message.get(ERROR);
      logger.debug("Subscribe has failed",
                   () -> quickMap(new Object[][] {
                       {"instance", streamingClient.getClient().getURL()},
                       {"advice", message.getAdvice()},
                       {"clientId", message.getClientId()},
                       {ERROR, error},
                       {"fullMessage", message},
                   }));
      // Checks run in order and need a String. An error containing 'Please provide a valid ID'
      // wins even if the text also mentions an internal server error. A non-String error, null
      // included, always falls to the last branch.
      if (error instanceof String && ((String) error).contains("Please provide a valid ID")) {
        logger.info("The provided replayId is invalid", "Will resubscribe with replay option ALL",
                    () -> quickMap(MESSAGE_LITERAL, message, ERROR, error));
        streamingClient.subscribe(Long.parseLong(ReplayOption.ALL.getValue()));
      } else if (error instanceof String && ((String) error).contains("Internal server error")) {
        logger.warn("subscribe to the specified channel", "an internal server error has been returned by the Salesforce server",
                    "Reconnecting",
                    () -> quickMap(MESSAGE_LITERAL, message, ERROR, error));
        sessionControl.triggerSourceRestart(false, "An internal server error has occurred while subscribing. Received error: "
            + error);
      } else {
        logger.warn("subscribe to the specified channel", "an unknown error has been returned by the Salesforce server",
                    "Reconnecting",
                    () -> quickMap(MESSAGE_LITERAL, message, ERROR, error));
        // String concatenation turns a null error into the text 'null' in the reason.
        sessionControl.triggerSourceRestart(false, "An unknown error has occurred while subscribing. Received error: " + error);
      }
    }
  }
}
