package org.mule.tooling.agent.rest.client;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds the URL of a sub-resource: the parent URL, a slash, and the id encoded as one path segment.
 */
public final class UriUtils {

  private UriUtils() {}

  public static String resolveUri(String parentUrl, String uri) {
    try {
      new URL(parentUrl);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid URL: " + parentUrl, e);
    }
    return parentUrl + "/" + URLEncoder.encode(uri, UTF_8);
  }
}
