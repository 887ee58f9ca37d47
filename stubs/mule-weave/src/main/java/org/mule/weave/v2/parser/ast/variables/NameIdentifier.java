// Stand-in for outside code: org.mule.weave.v2.parser.ast.variables.NameIdentifier, with the members its callers use.
package org.mule.weave.v2.parser.ast.variables;

import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Option;

/** The name of a script or module. */
public class NameIdentifier {

  /** Between the parts of a module's name: {@code a::b::C}. */
  public static String SEPARATOR() {
    return "::";
  }

  /** The module a file path stands for: {@code a/b/C.dwl} is {@code a::b::C}. */
  public static NameIdentifier fromPath(String path) {
    String name = path.replace('\\', '/');
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    if (name.endsWith(".dwl")) {
      name = name.substring(0, name.length() - 4);
    }
    return new NameIdentifier(name.replace("/", SEPARATOR()));
  }

  private final String name;
  private WeaveLocation location;

  public NameIdentifier(String name) {
    this.name = name;
  }

  public static NameIdentifier apply(String name, Option<String> loader) {
    return new NameIdentifier(name);
  }

  /** This name where it stands in a script. */
  public static NameIdentifier at(String name, WeaveLocation location) {
    NameIdentifier identifier = new NameIdentifier(name);
    identifier.location = location;
    return identifier;
  }

  public WeaveLocation location() {
    return location;
  }

  public static NameIdentifier anonymous() {
    return new NameIdentifier("anonymous");
  }

  public String name() {
    return name;
  }

  /** The module that holds every script's built-in functions. */
  public static NameIdentifier CORE_MODULE() {
    return new NameIdentifier("dw::Core");
  }

  /** The last part of the name: {@code upper} of {@code dw::core::Strings::upper}. */
  public NameIdentifier localName() {
    int last = name.lastIndexOf(SEPARATOR());
    return last < 0 ? this : new NameIdentifier(name.substring(last + SEPARATOR().length()));
  }

  /** The module the name stands in, if it is qualified. */
  public Option<NameIdentifier> parent() {
    int last = name.lastIndexOf(SEPARATOR());
    return last < 0 ? Option.empty() : Option.apply(new NameIdentifier(name.substring(0, last)));
  }

  @Override
  public String toString() {
    return name;
  }
}
