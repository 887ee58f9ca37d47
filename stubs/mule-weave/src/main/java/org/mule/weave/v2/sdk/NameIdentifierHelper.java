// Stand-in for outside code: org.mule.weave.v2.sdk.NameIdentifierHelper, with the members its callers use.
package org.mule.weave.v2.sdk;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

/** Module names and file paths: {@code a::b::C} is {@code a/b/C.dwl}. */
public class NameIdentifierHelper {

  public static String toWeaveFilePath(NameIdentifier name, String separator) {
    return name.name().replace(NameIdentifier.SEPARATOR(), separator) + ".dwl";
  }

  public static NameIdentifier fromWeaveFilePath(String path, String separator) {
    String name = path;
    while (name.startsWith(separator)) {
      name = name.substring(separator.length());
    }
    if (name.endsWith(".dwl")) {
      name = name.substring(0, name.length() - 4);
    }
    return NameIdentifier.apply(name.replace(separator, NameIdentifier.SEPARATOR()), Option.empty());
  }

  public static NameIdentifier fromWeaveFilePath(String path) {
    return fromWeaveFilePath(path.replace('\\', '/'), "/");
  }
}
