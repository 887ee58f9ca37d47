package org.mule.extension.salesforce.internal.service.util;

import java.net.URI;

/**
 * Parts of a URI given as text.
 */
public final class URIUtil {

  private URIUtil() {}

  /** The last segment of the path, or an empty string when the path ends with a slash or is empty. */
  public static String getName(String uri) {
    String path = getPath(uri);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The path of the URI, without query or fragment; never null. */
  public static String getPath(String uri) {
    String path = URI.create(uri).getPath();
    return path == null ? "" : path;
  }
}
