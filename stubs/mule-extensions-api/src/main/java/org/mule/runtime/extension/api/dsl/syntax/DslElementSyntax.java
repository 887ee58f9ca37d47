// Stand-in for outside code: org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax, with the members its callers use.
package org.mule.runtime.extension.api.dsl.syntax;

import static java.util.Collections.emptyMap;

import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/**
 * How an element of an extension is written in XML: as an attribute and/or a child element (and where it may stand),
 * in the extension's namespace.
 */
public class DslElementSyntax {

  private final String attributeName;
  private final String elementName;
  private final String prefix;
  private final String namespace;
  private final boolean wrapped;
  private final boolean supportsAttributeDeclaration;
  private final boolean supportsChildDeclaration;
  private final boolean supportsTopLevelDeclaration;
  private final boolean requiresConfig;
  private final Map<MetadataType, DslElementSyntax> generics;
  private final Map<String, DslElementSyntax> containedElementsByName;

  public DslElementSyntax(String elementName, String prefix, String namespace) {
    this("", elementName, prefix, namespace, false, false, true, false, false, emptyMap(), emptyMap());
  }

  public DslElementSyntax(String attributeName, String elementName, String prefix, String namespace, boolean wrapped,
                          boolean supportsAttributeDeclaration, boolean supportsChildDeclaration,
                          boolean supportsTopLevelDeclaration, boolean requiresConfig, Map<MetadataType, DslElementSyntax> generics,
                          Map<String, DslElementSyntax> containedElementsByName) {
    this.attributeName = attributeName;
    this.elementName = elementName;
    this.prefix = prefix;
    this.namespace = namespace;
    this.wrapped = wrapped;
    this.supportsAttributeDeclaration = supportsAttributeDeclaration;
    this.supportsChildDeclaration = supportsChildDeclaration;
    this.supportsTopLevelDeclaration = supportsTopLevelDeclaration;
    this.requiresConfig = requiresConfig;
    this.generics = generics;
    this.containedElementsByName = containedElementsByName;
  }

  public String getAttributeName() {
    return attributeName;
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

  public boolean isWrapped() {
    return wrapped;
  }

  public boolean supportsAttributeDeclaration() {
    return supportsAttributeDeclaration;
  }

  public boolean supportsChildDeclaration() {
    return supportsChildDeclaration;
  }

  public boolean supportsTopLevelDeclaration() {
    return supportsTopLevelDeclaration;
  }

  public boolean requiresConfig() {
    return requiresConfig;
  }

  public Map<MetadataType, DslElementSyntax> getGenerics() {
    return generics;
  }

  public Map<String, DslElementSyntax> getContainedElementsByName() {
    return containedElementsByName;
  }
}
