/*
 * Turns unsuccessful Bayeux messages on a client channel into restarts of the streaming source,
 * done through the streaming client's session control. onMessage ignores successful messages and
 * reads the 'error' field and the failure reason in the 'sfdc' extension. It then picks one
 * branch: a 401 prefix, a 403 prefix, neither field present (treated as a lost connection), or any
 * other error. The helper checks read the same message fields again, so the choice depends only on
 * the message.
 */
package org.mule.extension.salesforce.internal.service.streaming.listeners;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.newInstance;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.salesforce.internal.service.streaming.StreamingClient;

public class AuthFailureListener implements ClientSessionChannel.MessageListener {

  private static final ConnectorLogger logger = newInstance(AuthFailureListener.class);

  private static final String CHANNEL_MESSAGE = "channel";
  private static final String MESSAGE_LITERAL = "message";
  private static final String SFDC_FAILURE_REASON_MESSAGE = "sdfcFailureReason";
  private static final String RECONNECTING_MESSAGE = "Reconnecting";
  private static final String CONNECT_TO_SF_MESSAGE = "connect to Salesforce streaming server";
  private static final String ERROR_401 = "401"; // Unauthorized
  private static final String ERROR_403 = "403"; // Forbidden
  private static final String ERROR = "error";

  private final StreamingClient streamingClient;

  public AuthFailureListener(StreamingClient streamingClient) {
    this.streamingClient = streamingClient;
  }

  @Override
  public void onMessage(ClientSessionChannel channel, Message message) {

    if (message.isSuccessful()) {
      return;
    }

    final String error = (String) message.get(ERROR);
    final String sdfcFailureReason = getSfdcFailureReason(message);
    logger.info("A non-successful message has been received", "Error handling routine follows",
                () -> quickMap(new Object[][] {
                    {"instance", streamingClient.getClient().getURL()},
                    {"channel", channel},
                    {"clientId", message.getClientId()},
                    {MESSAGE_LITERAL, message},
                    {"error", error},
                    {"sdfcFailureReason", sdfcFailureReason},
                }));
    // 401 is tested before 403, so a message whose error starts with '403' but whose failure
    // reason starts with '401' takes this branch. It is the only branch here that passes true to
    // triggerSourceRestart.
    if (isError(message, ERROR_401)) {
      logger.warn(CONNECT_TO_SF_MESSAGE, "a 401 error has been returned", RECONNECTING_MESSAGE, () -> quickMap(new Object[][] {
          {"error", error},
          {"sdfcFailureReason", sdfcFailureReason},
          {MESSAGE_LITERAL, message}}));
      // the 401 may come only in the sfdc failure reason, with no error field
      streamingClient.getSessionControl().triggerSourceRestart(true, error != null ? error : sdfcFailureReason);
    } else if (isError(message, ERROR_403)) {
      logger.warn(CONNECT_TO_SF_MESSAGE, "a 403 error has been returned", "Handling 403", () -> quickMap(new Object[][] {
          {"error", error},
          {"sdfcFailureReason", sdfcFailureReason},
          {MESSAGE_LITERAL, message}}));
      handle403(error);
    } else if (error == null && sdfcFailureReason == null) {
      logger.warn(CONNECT_TO_SF_MESSAGE, "connection was lost", RECONNECTING_MESSAGE,
                  () -> quickMap(CHANNEL_MESSAGE, channel, MESSAGE_LITERAL, message));
      streamingClient.getSessionControl().triggerSourceRestart(false, "Connection was lost");
    } else {
      logger.warn(CONNECT_TO_SF_MESSAGE, "an unknown error has been returned", RECONNECTING_MESSAGE,
                  () -> quickMap(CHANNEL_MESSAGE, channel, MESSAGE_LITERAL, message));
      streamingClient.getSessionControl().triggerSourceRestart(false, error);
    }
  }

  /**
   * Logs at debug level, then restarts with false and the 'error' field, the same call the
   * unknown-error branch makes.
   */
  private void handle403(final String error) {
    logger.debug("recovering from error", () -> quickMap(ERROR, error));
    streamingClient.getSessionControl().triggerSourceRestart(false, error);
  }

  /**
   * Prefix match on either the 'error' field or the sfdc failure reason. For example, an error of
   * '401::Authentication invalid' matches code '401' even with no failure reason. A null field
   * just fails its half of the test.
   */
  private boolean isError(Message message, String errorCode) {
    final String error = (String) (message.get(ERROR));
    final String failureReason = getSfdcFailureReason(message);

    return (error != null && error.startsWith(errorCode)) || (failureReason != null && failureReason.startsWith(errorCode));
  }

  /**
   * Walks message ext, then the 'sfdc' map, then 'failureReason'; a missing level yields null. A
   * thrown exception, such as a ClassCastException when 'sfdc' is not a map or the reason is not a
   * string, is logged and also yields null, so callers never see it.
   */
  private String getSfdcFailureReason(Message message) {
    String failureReason = null;
    try {
      Map<String, Object> ext = message.getExt();
      if (ext != null) {
        Map<String, Object> sfdc = (Map) ext.get("sfdc");
        if (sfdc != null) {
          failureReason = (String) sfdc.get("failureReason");
        }
      }
    } catch (Exception e) {
      logger.warn("determine the 'failureReason' from 'sfdc' message extension", "an exception has occurred", "skipping", e);
    }

    return failureReason;
  }
}
