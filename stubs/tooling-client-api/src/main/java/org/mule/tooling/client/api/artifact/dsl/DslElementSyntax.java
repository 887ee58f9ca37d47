// Stand-in for outside code: org.mule.tooling.client.api.artifact.dsl.DslElementSyntax, with the members its callers use.
package org.mule.tooling.client.api.artifact.dsl;

import java.util.Optional;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/** How an element of an extension is written in XML, as the API side reads it. */
public class DslElementSyntax implements Serializable {

  private final String attributeName;
  private final String elementName;
  private final String prefix;
  private final String namespace;
  private final boolean wrapped;
  private final boolean supportsAttributeDeclaration;
  private final boolean supportsChildDeclaration;
  private final boolean supportsTopLevelDeclaration;
  private final boolean requiresConfig;
  private final List<MetadataType> genericTypes;
  private final List<DslElementSyntax> genericSyntaxes;
  private final Map<String, DslElementSyntax> containedElementsByName;

  public DslElementSyntax(String attributeName, String elementName, String prefix, String namespace, boolean wrapped,
                          boolean supportsAttributeDeclaration, boolean supportsChildDeclaration,
                          boolean supportsTopLevelDeclaration, boolean requiresConfig, List<MetadataType> genericTypes,
                          List<DslElementSyntax> genericSyntaxes, Map<String, DslElementSyntax> containedElementsByName) {
    this.attributeName = attributeName;
    this.elementName = elementName;
    this.prefix = prefix;
    this.namespace = namespace;
    this.wrapped = wrapped;
    this.supportsAttributeDeclaration = supportsAttributeDeclaration;
    this.supportsChildDeclaration = supportsChildDeclaration;
    this.supportsTopLevelDeclaration = supportsTopLevelDeclaration;
    this.requiresConfig = requiresConfig;
    this.genericTypes = genericTypes;
    this.genericSyntaxes = genericSyntaxes;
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

  public List<MetadataType> getGenericTypes() {
    return genericTypes;
  }

  public List<DslElementSyntax> getGenericSyntaxes() {
    return genericSyntaxes;
  }

  public Map<String, DslElementSyntax> getContainedElementsByName() {
    return containedElementsByName;
  }

  /** The element declared inside this one under the given name (a field, a parameter or a group). */
  public Optional<DslElementSyntax> getContainedElement(String name) {
    return Optional.ofNullable(containedElementsByName.get(name));
  }

  /** The contained element of the given name, when it is written as a child element. */
  public Optional<DslElementSyntax> getChild(String name) {
    return getContainedElement(name).filter(DslElementSyntax::supportsChildDeclaration);
  }

  /** The contained elements written as attributes. */
  public List<DslElementSyntax> getAttributes() {
    return containedElementsByName.values().stream().filter(DslElementSyntax::supportsAttributeDeclaration)
        .collect(java.util.stream.Collectors.toList());
  }

  /** The contained elements written as child elements. */
  public List<DslElementSyntax> getChilds() {
    return containedElementsByName.values().stream().filter(DslElementSyntax::supportsChildDeclaration)
        .collect(java.util.stream.Collectors.toList());
  }

  /** The syntax of the given generic type of this element, matched by position in the generic types. */
  public Optional<DslElementSyntax> getGeneric(MetadataType type) {
    int i = genericTypes.indexOf(type);
    return i < 0 || i >= genericSyntaxes.size() ? Optional.empty() : Optional.of(genericSyntaxes.get(i));
  }
}
