/*
 * Builds media type strings by joining two parts with a slash, optionally appending a charset
 * parameter.
 */
package org.mule.tooling.event.model;

import java.nio.charset.Charset;

public class MediaTypeValues {

  public static String getMediaType(String mediaTypePart1,String mediaTypePart2) {
    return mediaTypePart1+"/"+ mediaTypePart2;
  }

  public static String getMediaType(String mediaTypePart1,String mediaTypePart2,Charset charset) {
    // For example "text", "plain" and UTF-8 give "text/plain; charset=UTF-8"; a null charset
    // throws NullPointerException.
    return mediaTypePart1+"/"+ mediaTypePart2+"; charset="+charset.name();
  }
}
