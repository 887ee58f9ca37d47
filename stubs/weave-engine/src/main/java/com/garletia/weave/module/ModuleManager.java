// Stand-in for outside code: com.garletia.weave.module.ModuleManager, with the members its callers use.
package com.garletia.weave.module;

import java.util.Arrays;
import java.util.List;

import scala.Option;

/** The engine's data formats, found by content type. */
public class ModuleManager {

  private static final List<String> CONTENT_TYPES = Arrays.asList("application/json", "application/xml", "application/csv",
      "application/java", "text/plain", "application/dw", "application/x-www-form-urlencoded", "application/octet-stream");

  public static Option<Module> byContentType(String contentType) {
    String mimeType = contentType == null ? "" : contentType.split(";")[0].trim();
    return CONTENT_TYPES.contains(mimeType) ? Option.apply(new Module(mimeType)) : Option.empty();
  }
}
