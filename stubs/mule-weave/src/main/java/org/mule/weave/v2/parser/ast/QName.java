// Stand-in for outside code: org.mule.weave.v2.parser.ast.QName, with the members its callers use.
package org.mule.weave.v2.parser.ast;

import scala.Option;

/** A key's name and its namespace, if any. */
public class QName {

  private final String name;
  private final Option<String> ns;

  public QName(String name, Option<String> ns) {
    this.name = name;
    this.ns = ns;
  }

  public String name() {
    return name;
  }

  public Option<String> ns() {
    return ns;
  }
}
