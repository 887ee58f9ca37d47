package org.mule.tooling.client.internal.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Reads content from URLs with timeouts, so a remote artifact that does not answer fails instead of hanging the client.
 */
public final class IOUtils {

  private IOUtils() {}

  /**
   * Opens the URL with the given connect and read timeouts (milliseconds) and returns its content, buffered; the caller
   * closes it. Any failure comes out as a {@link ToolingException}.
   */
  public static InputStream readContentFromUrl(URL url, int connectTimeout, int readTimeout) {
    try {
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setUseCaches(false);
      return new BufferedInputStream(connection.getInputStream());
    } catch (Exception e) {
      throw new ToolingException("Error while reading content from URL: " + url, e);
    }
  }
}
