// Stand-in for outside code: org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax, with the members its callers use.
package org.mule.runtime.extension.api.dsl.syntax;

/** How an element of an extension is written in XML: its element name and the namespace it lives in. */
public class DslElementSyntax {

  private final String elementName;
  private final String prefix;
  private final String namespace;

  public DslElementSyntax(String elementName, String prefix, String namespace) {
    this.elementName = elementName;
    this.prefix = prefix;
    this.namespace = namespace;
  }

  public String getElementName() {
    return elementName;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespace;
  }
}
