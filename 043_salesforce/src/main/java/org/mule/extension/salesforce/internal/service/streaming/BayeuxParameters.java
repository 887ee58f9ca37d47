/*
 * Holds what a CometD long-polling client needs: the Bayeux endpoint URL, built from a base URL
 * plus API version, the transport options map, and the username. All values are fixed at
 * construction, and getLongPollingOptions returns the live map, not a copy.
 */
package org.mule.extension.salesforce.internal.service.streaming;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.cometd.common.JacksonJSONContextClient;

public class BayeuxParameters {
  public static final String CHANNEL = "channel";
  public static final String REPLAY_ID = "replayId";
  public static final String PREVIOUS_REPLAY_ID = "previousReplayId";
  public static final String EVENT = "event";
  public static final String SOBJECT = "sobject";
  /**
   * Two minutes in milliseconds, stored as the maxNetworkDelay transport option.
   */
  private static final int DEFAULT_LONG_POLLING_TIMEOUT = 120 * 1000;
  private static final String COMETD_REPLAY = "/cometd/";
  private static final String COMETD_REPLAY_OLD = "/cometd/replay/";
  private final URL endpoint;
  private final Map<String, Object> longPollingOptions = new HashMap<>();
  private final String username;

  public BayeuxParameters(String url, Double version, String username) {
    this.username = username;
    longPollingOptions.put("maxNetworkDelay", DEFAULT_LONG_POLLING_TIMEOUT);
    longPollingOptions.put("jsonContext", new JacksonJSONContextClient());
    try {
      // Versions below 37 use the replay path. For example, base plus version 36.0 yields
      // base/cometd/replay/36.0, while 40.0 yields base/cometd/40.0.
      String cometdEndpoint = (version < 37) ? COMETD_REPLAY_OLD : COMETD_REPLAY;
      endpoint = new URL(url + cometdEndpoint + version.toString());
    } catch (MalformedURLException e) {
      // A malformed result is reported with the base URL and version that produced it.
      throw new IllegalArgumentException(String.format("Unable to create url: %s:%s", url, version), e);
    }

  }

  public Map<String, Object> getLongPollingOptions() {
    return longPollingOptions;
  }

  public URL getEndpoint() {
    return endpoint;
  }

  public String getUsername() {
    return username;
  }
}
