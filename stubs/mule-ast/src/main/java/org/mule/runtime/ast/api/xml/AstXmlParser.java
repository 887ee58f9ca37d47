// Stand-in for outside code: org.mule.runtime.ast.api.xml.AstXmlParser, with the members its callers use.
package org.mule.runtime.ast.api.xml;

import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Stream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.exception.ErrorTypeRepository;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.message.ErrorType;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.util.Pair;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentGenerationInformation;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.config.api.XmlConfigurationDocumentLoader;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parses an artifact's XML configuration files into its AST: the children of each file's root element are the top-level
 * components, each with its identifier (prefix:name), its kind (flows and sub-flows; others unknown), its location (the
 * flow's name, then the positions of its processors), its name as id, its doc attributes, its other attributes as the
 * parameters it gives by name (it lists none: they have no models) and its child elements. A
 * component of a namespace that one of the given extensions declares belongs to that extension, which the AST then
 * depends on.
 */
public final class AstXmlParser {

  private static final String CORE_PREFIX = "mule";
  private static final String DOC_NAMESPACE = "http://www.garletia.org/schema/mule/documentation";

  private final Set<ExtensionModel> extensionModels;
  private final ArtifactAst parentArtifact;

  private AstXmlParser(Set<ExtensionModel> extensionModels, ArtifactAst parentArtifact) {
    this.extensionModels = extensionModels;
    this.parentArtifact = parentArtifact;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** The AST of the configuration files, each given by its name and content. */
  public ArtifactAst parse(List<Pair<String, InputStream>> appXmlConfigInputStreams) {
    List<ComponentAst> topLevel = new ArrayList<>();
    Set<ExtensionModel> dependencies = new LinkedHashSet<>();
    for (Pair<String, InputStream> config : appXmlConfigInputStreams) {
      // Loads without schema validation, so unknown elements or attributes pass; the Mule parser
      // validates against the schemas unless told not to.
      Element root = XmlConfigurationDocumentLoader.noValidationDocumentLoader().loadDocument(config.getFirst(), config.getSecond())
          .getDocumentElement();
      for (Element element : childElements(root)) {
        String name = element.getAttribute("name");
        topLevel.add(component(config.getFirst(), element, name.isEmpty() ? identifier(element).toString() : name, null,
                               dependencies));
      }
    }
    List<ComponentAst> components = unmodifiableList(topLevel);
    return new ArtifactAst() {

      @Override
      public Stream<ComponentAst> topLevelComponentsStream() {
        return components.stream();
      }

      @Override
      public Set<ExtensionModel> dependencies() {
        return dependencies;
      }

      @Override
      public Optional<ArtifactAst> getParent() {
        return Optional.ofNullable(parentArtifact);
      }

      @Override
      public ErrorTypeRepository getErrorTypeRepository() {
        // Only the core MULE error types are known; error types that extensions declare are not
        // added, as the Mule parser adds them.
        return CORE_ERROR_TYPES;
      }
    };
  }

  /** The runtime's own error types (namespace MULE), each under its parent, ANY at the root. */
  private static final ErrorTypeRepository CORE_ERROR_TYPES = coreErrorTypes();

  private static ErrorTypeRepository coreErrorTypes() {
    Map<String, ErrorType> types = new LinkedHashMap<>();
    for (MuleErrors error : MuleErrors.values()) {
      coreErrorType(error, types);
    }
    Set<ErrorType> errorTypes = java.util.Collections.unmodifiableSet(new LinkedHashSet<>(types.values()));
    Set<String> namespaces = java.util.Collections.singleton("MULE");
    return new ErrorTypeRepository() {

      @Override
      public Set<ErrorType> getErrorTypes() {
        return errorTypes;
      }

      @Override
      public Set<ErrorType> getInternalErrorTypes() {
        return java.util.Collections.emptySet();
      }

      @Override
      public Set<String> getErrorNamespaces() {
        return namespaces;
      }
    };
  }

  private static ErrorType coreErrorType(ErrorTypeDefinition<?> definition, Map<String, ErrorType> types) {
    ErrorType known = types.get(definition.name());
    if (known != null) {
      return known;
    }
    ErrorType parent = definition.getParent().map(p -> coreErrorType(p, types))
        .orElse(definition == MuleErrors.ANY ? null : coreErrorType(MuleErrors.ANY, types));
    ErrorType type = new ErrorType() {

      @Override
      public String getIdentifier() {
        return definition.name();
      }

      @Override
      public String getNamespace() {
        return "MULE";
      }

      @Override
      public ErrorType getParentErrorType() {
        return parent;
      }

      @Override
      public String toString() {
        return "MULE:" + definition.name();
      }
    };
    types.put(definition.name(), type);
    return type;
  }

  private ComponentAst component(String fileName, Element element, String location, String rootContainerName,
                                 Set<ExtensionModel> dependencies) {
    ComponentIdentifier identifier = identifier(element);
    ComponentType type = typeOf(identifier);
    String rootContainer = rootContainerName == null ? location : rootContainerName;
    Optional<ExtensionModel> extension = extensionModels.stream()
        .filter(ext -> ext.getXmlDslModel() != null && ext.getXmlDslModel().getNamespace() != null
            && ext.getXmlDslModel().getNamespace().equals(element.getNamespaceURI()))
        .findFirst();
    extension.ifPresent(dependencies::add);

    Map<String, String> docAttributes = new LinkedHashMap<>();
    Map<String, ComponentParameterAst> parameters = new LinkedHashMap<>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);
      if (DOC_NAMESPACE.equals(attribute.getNamespaceURI())) {
        docAttributes.put(attribute.getLocalName(), attribute.getValue());
      } else if (attribute.getNamespaceURI() == null) {
        parameters.put(attribute.getName(), parameter(attribute.getValue()));
      }
    }

    List<ComponentAst> children = new ArrayList<>();
    List<Element> childElements = childElements(element);
    String childPath = type == ComponentType.FLOW || type == ComponentType.SUB_FLOW ? "/processors/" : "/";
    for (int i = 0; i < childElements.size(); i++) {
      children.add(component(fileName, childElements.get(i), location + childPath + i, rootContainer, dependencies));
    }

    TypedComponentIdentifier typedIdentifier = new TypedComponentIdentifier() {

      @Override
      public ComponentType getType() {
        return type;
      }

      @Override
      public ComponentIdentifier getIdentifier() {
        return identifier;
      }
    };
    ComponentLocation componentLocation = new ComponentLocation() {

      @Override
      public String getLocation() {
        return location;
      }

      @Override
      public String getRootContainerName() {
        return rootContainer;
      }

      @Override
      public TypedComponentIdentifier getComponentIdentifier() {
        return typedIdentifier;
      }

      @Override
      public Optional<String> getFileName() {
        return Optional.ofNullable(fileName);
      }
    };
    ComponentMetadataAst metadata = new ComponentMetadataAst() {

      @Override
      public Optional<String> getFileName() {
        return Optional.ofNullable(fileName);
      }

      @Override
      public OptionalInt getStartLine() {
        // No line or column is recorded, unlike the Mule parser, which keeps each element's
        // position.
        return OptionalInt.empty();
      }

      @Override
      public OptionalInt getEndLine() {
        return OptionalInt.empty();
      }

      @Override
      public OptionalInt getStartColumn() {
        return OptionalInt.empty();
      }

      @Override
      public OptionalInt getEndColumn() {
        return OptionalInt.empty();
      }

      @Override
      public Map<String, String> getDocAttributes() {
        return docAttributes;
      }
    };
    String name = element.getAttribute("name");
    return new ComponentAst() {

      @Override
      public ComponentIdentifier getIdentifier() {
        return identifier;
      }

      @Override
      public ComponentType getComponentType() {
        return type;
      }

      @Override
      public ComponentLocation getLocation() {
        return componentLocation;
      }

      @Override
      public ComponentMetadataAst getMetadata() {
        return metadata;
      }

      @Override
      public Optional<String> getComponentId() {
        return name.isEmpty() ? Optional.empty() : Optional.of(name);
      }

      @Override
      public ExtensionModel getExtensionModel() {
        // Null when no given extension declares the element's namespace, whereas in the Mule AST
        // each component carries its extension's model.
        return extension.orElse(null);
      }

      @Override
      public <M> Optional<M> getModel(Class<M> modelClass) {
        // Always empty: no component model is looked up, unlike the Mule AST, which gives the
        // operation, source or construct model.
        return Optional.empty();
      }

      @Override
      public ComponentParameterAst getParameter(String groupName, String paramName) {
        // The group name is ignored and any unqualified attribute is found by its name alone,
        // though getParameters lists none.
        return parameters.get(paramName);
      }

      @Override
      public Collection<ComponentParameterAst> getParameters() {
        return emptyList();
      }

      @Override
      public ComponentGenerationInformation getGenerationInformation() {
        // No DSL syntax is given for any component, unlike the Mule AST, which takes it from the
        // extension models.
        return Optional::empty;
      }

      @Override
      public MetadataType getType() {
        return null;
      }

      @Override
      public Stream<ComponentAst> directChildrenStream() {
        return children.stream();
      }

      @Override
      public String toString() {
        return identifier + " @ " + location;
      }
    };
  }

  /** A parameter given by an attribute of the element (the stand-in has no parameter models): "#[...]" an expression. */
  private static ComponentParameterAst parameter(String value) {
    String trimmed = value.trim();
    boolean expression = trimmed.startsWith("#[") && trimmed.endsWith("]");
    return new ComponentParameterAst() {

      @Override
      public ParameterModel getModel() {
        return null;
      }

      @Override
      public <T> Either<String, T> getValue() {
        return expression ? Either.left(trimmed.substring(2, trimmed.length() - 1)) : Either.right((T) value);
      }

      @Override
      public String getRawValue() {
        return value;
      }

      @Override
      public String getResolvedRawValue() {
        return value;
      }

      @Override
      public Optional<ComponentMetadataAst> getMetadata() {
        return Optional.empty();
      }

      @Override
      public ComponentGenerationInformation getGenerationInformation() {
        return Optional::empty;
      }

      @Override
      public boolean isDefaultValue() {
        // Always false; attributes left out are not parameters here at all, whereas the Mule AST
        // fills defaults from the parameter model.
        return false;
      }
    };
  }

  private static ComponentIdentifier identifier(Element element) {
    String prefix = element.getPrefix() == null ? CORE_PREFIX : element.getPrefix();
    String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    return ComponentIdentifier.buildFromStringRepresentation(prefix + ":" + name).withNamespaceUri(element.getNamespaceURI());
  }

  private static ComponentType typeOf(ComponentIdentifier identifier) {
    if (!CORE_PREFIX.equals(identifier.getNamespace())) {
      return ComponentType.UNKNOWN;
    }
    // Only these core names get a kind; extension operations, sources and the rest stay UNKNOWN,
    // whereas the Mule parser takes the kind from the models.
    switch (identifier.getName()) {
      case "flow":
        return ComponentType.FLOW;
      case "sub-flow":
        return ComponentType.SUB_FLOW;
      case "error-handler":
        return ComponentType.ERROR_HANDLER;
      case "on-error-continue":
      case "on-error-propagate":
        return ComponentType.ON_ERROR;
      default:
        return ComponentType.UNKNOWN;
    }
  }

  private static List<Element> childElements(Element element) {
    List<Element> children = new ArrayList<>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        children.add((Element) child);
      }
    }
    return children;
  }

  /** Sets what the parser knows: the extensions the configuration is written with, and the parent artifact's AST. */
  public static class Builder {

    private final Set<ExtensionModel> extensionModels = new LinkedHashSet<>();
    private ArtifactAst parentArtifact;

    public Builder withExtensionModels(Set<ExtensionModel> extensionModels) {
      this.extensionModels.addAll(extensionModels);
      return this;
    }

    public Builder withParentArtifact(ArtifactAst parentArtifact) {
      this.parentArtifact = parentArtifact;
      return this;
    }

    public AstXmlParser build() {
      return new AstXmlParser(new LinkedHashSet<>(extensionModels), parentArtifact);
    }
  }
}
