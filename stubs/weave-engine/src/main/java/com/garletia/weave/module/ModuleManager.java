// Stand-in for outside code: com.garletia.weave.module.ModuleManager, with the members its callers use.
package com.garletia.weave.module;

import static java.util.Arrays.asList;

import java.util.List;

import scala.Option;

/** The data formats the stand-in engine reads, found by media type (parameters aside). */
public class ModuleManager {

  private static final List<Module> MODULES = asList(new Module(asList("application/json", "text/json")),
                                                     new Module(asList("application/xml", "text/xml")),
                                                     new Module(asList("application/csv", "text/csv")),
                                                     new Module(asList("application/java")),
                                                     new Module(asList("text/plain")));

  public static Option<Module> byContentType(String contentType) {
    String bare = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
    return Option.apply(MODULES.stream().filter(module -> module.accepts(bare)).findFirst().orElse(null));
  }
}
