package com.garletia.agent.rest.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the REST transport posts the agent's notifications, and the headers it adds to them.
 */
public class CallbackConfiguration {

  private String url;
  private Map<String, String> headers = new HashMap<>();

  public String getUrl() {
    return url;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }
}
