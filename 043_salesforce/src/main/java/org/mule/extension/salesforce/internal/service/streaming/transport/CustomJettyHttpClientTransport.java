package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.mule.runtime.api.scheduler.SchedulerService;

/**
 * Long-polling transport of one streaming subscription. Each request carries the session's bearer token. With
 * in-memory caching on, the events received on the subscribed channel are queued in BayeuxClientEventsHolder, from
 * which the source hands them on one by one, instead of going straight to the channel listeners.
 */
public class CustomJettyHttpClientTransport extends LongPollingTransport {

  private final String bearerToken;
  private final boolean cacheEventsInMemory;
  private final String channelName;
  private final String flowName;

  public CustomJettyHttpClientTransport(Map<String, Object> options, HttpClient httpClient, String username,
                                        String bearerToken, boolean cacheEventsInMemory, String channelName, String flowName,
                                        SchedulerService schedulerService) {
    super(options, httpClient);
    this.bearerToken = bearerToken;
    this.cacheEventsInMemory = cacheEventsInMemory;
    this.channelName = channelName;
    this.flowName = flowName;
  }

  @Override
  protected void customize(Request request) {
    super.customize(request);
    if (bearerToken != null) {
      request.header("Authorization", "Bearer " + bearerToken);
    }
  }

  @Override
  protected List<Message.Mutable> parseMessages(String content) throws ParseException {
    List<Message.Mutable> messages = super.parseMessages(content);
    if (!cacheEventsInMemory) {
      return messages;
    }
    List<Message.Mutable> passed = new ArrayList<>();
    List<Message.Mutable> events = new ArrayList<>();
    for (Message.Mutable message : messages) {
      if (message.isMeta() || message.getData() == null) {
        passed.add(message);
      } else {
        events.add(message);
      }
    }
    if (!events.isEmpty()) {
      BayeuxClientEventsHolder.getInstance().addMessages(channelName, flowName, events);
    }
    return passed;
  }
}
