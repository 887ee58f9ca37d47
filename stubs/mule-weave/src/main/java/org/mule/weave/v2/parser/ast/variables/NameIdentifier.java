// Stand-in for outside code: org.mule.weave.v2.parser.ast.variables.NameIdentifier, with the members its callers use.
package org.mule.weave.v2.parser.ast.variables;

/** The name of a script or module. */
public class NameIdentifier {

  private final String name;

  public NameIdentifier(String name) {
    this.name = name;
  }

  public static NameIdentifier anonymous() {
    return new NameIdentifier("anonymous");
  }

  public String name() {
    return name;
  }
}
