/*
 * Holds a list of mime type strings. buildDefault wraps a fixed default list covering structured
 * data, plain text, multipart and image types.
 */
package org.mule.tooling.weave.engine;

import java.util.Arrays;
import java.util.List;

public class MimeTypeManager {

  /**
   * Arrays.asList gives a fixed-size list, so add or remove calls on it, or on the list returned
   * by a default manager, throw UnsupportedOperationException. Replacing an element with set still
   * works, and the change is seen by every manager built from this constant.
   */
  public static final List<String> DEFAULT_MIME_TYPES = Arrays.asList("application/flatfile",
                                                                      "application/xlsx",
                                                                      "application/dw",
                                                                      "application/yaml",
                                                                      "application/java",
                                                                      "application/json",
                                                                      "application/xml",
                                                                      "application/csv",
                                                                      "application/octet-stream",
                                                                      "text/plain",
                                                                      "application/x-www-form-urlencoded",
                                                                      "multipart/form-data",
                                                                      "multipart/alternative",
                                                                      "multipart/digest",
                                                                      "multipart/x-zip",
                                                                      "multipart/mixed",
                                                                      "text/x-java-properties",
                                                                      "text/json",
                                                                      "text/xml",
                                                                      "text/csv",
                                                                      "text/flatfile",
                                                                      "text/html",
                                                                      "text/javascript",
                                                                      "image/gif",
                                                                      "image/png",
                                                                      "image/jpeg");
  /**
   * This is the caller's list itself, not a copy, so changes the caller makes later show through
   * getMimeTypes.
   */
  private List<String> mimeTypes;

  public MimeTypeManager(List<String> mimeTypes) {
    this.mimeTypes = mimeTypes;
  }

  public List<String> getMimeTypes() {
    return this.mimeTypes;
  }

  /**
   * Every manager built here shares the same DEFAULT_MIME_TYPES instance.
   */
  public static MimeTypeManager buildDefault() {
    return new MimeTypeManager(DEFAULT_MIME_TYPES);
  }
}
