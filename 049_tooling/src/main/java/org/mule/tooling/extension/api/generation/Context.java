/*
 * Holds all mutable state shared by the generation steps for one extension model. This includes
 * the Namespace being built, lookup tables of generated elements by local id, and links from
 * operation and source element names to their configuration element names. It also keeps links
 * from configurations to connection providers, a subtype-to-base-type map, a stack of types being
 * visited and a container of key parts. The constructor precomputes the operation and source
 * totals, the config links and the subtype map from the model, so they are ready before any step
 * runs. Each add method records an element in its own table and also appends it to the Namespace
 * components, which is what getElementByLocalId later searches.
 */
package org.mule.tooling.extension.api.generation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.SubTypesModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.editor.model.contribution.AbstractContributionEditorElement;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.Route;
import org.mule.tooling.editor.model.contribution.global.AbstractGlobalElement;
import org.mule.tooling.editor.model.contribution.global.Global;

/**
 * Holds the context of the Editor scheme generation
 */
public class Context {

  private final String moduleId;
  private final List<AbstractContributionEditorElement> operations;
  private final List<AbstractContributionEditorElement> sources;
  /**
   * Keyed by the model object, while optionalConfigurations stores the local ids of the generated
   * global elements.
   */
  private final Map<ConfigurationModel, AbstractGlobalElement> configurations;
  private final Set<String> optionalConfigurations;
  private final List<Nested> conectionProviders;
  private final Map<String, List<String>> operationsAssociatedConfig;
  private final Map<String, List<String>> sourcesAssociatedConfig;
  private final Map<String, List<Nested>> providersByConfig;
  private final Map<String, Nested> nestedElements;
  private final Map<String, Route> routeElements;
  private final Map<String, Global> globalElements;
  private final DslSyntaxResolver resolver;
  private int totalOperations = 0;
  private int totalSources = 0;
  private final Map<MetadataType, MetadataType> typeToBaseType;

  private final ExtensionModel model;

  private final Namespace namespace;

  /**
   * Pushes and pops must be paired by the caller; containsType checks the whole stack, not only
   * the top.
   */
  private Stack<MetadataType> typeStack = new Stack<MetadataType>();

  private ValuePartContainer keyPartContainer = new ValuePartContainer();

  private String operationName;

  public int getTotalOperations() {
    return totalOperations;
  }

  public int getTotalSources() {
    return totalSources;
  }

  public Context(String moduleId, ExtensionModel model, DslSyntaxResolver dslSyntaxResolver) {
    this.model = model;
    this.moduleId = moduleId;
    this.namespace = new Namespace();
    this.operations = new ArrayList<>();
    this.sources = new ArrayList<>();
    this.configurations = new HashMap<>();
    this.conectionProviders = new ArrayList<>();
    this.nestedElements = new HashMap<>();
    this.routeElements = new HashMap<>();
    this.globalElements = new HashMap<>();
    this.operationsAssociatedConfig = new HashMap<>();
    this.sourcesAssociatedConfig = new HashMap<>();
    this.providersByConfig = new HashMap<>();
    this.typeToBaseType = new HashMap<>();
    this.optionalConfigurations = new HashSet<>();
    this.resolver = dslSyntaxResolver;
    init();
  }

  /**
   * Totals start with the extension-level operations and sources and then add those declared
   * inside each configuration; for example, 2 top-level operations plus configurations holding 3
   * and 1 give a total of 6.
   */
  private void init() {
    this.totalOperations = model.getOperationModels().size();
    this.totalSources = model.getSourceModels().size();
    for (ConfigurationModel config : getModel().getConfigurationModels()) {
      DslElementSyntax configDsl = resolver.resolve(config);
      for (OperationModel operationModel : config.getOperationModels()) {
        this.totalOperations++;
        DslElementSyntax operationDsl = resolver.resolve(operationModel);
        // Links use DSL element names, not model names, so lookups must pass the element name as
        // the resolver produces it.
        linkOperationWithConfig(operationDsl.getElementName(), configDsl.getElementName());
      }
      for (SourceModel sourceModel : config.getSourceModels()) {
        this.totalSources++;
        DslElementSyntax sourceDsl = resolver.resolve(sourceModel);
        linkSourcesWithConfig(sourceDsl.getElementName(), configDsl.getElementName());
      }
    }
    Set<SubTypesModel> subtypesProperty = model.getSubTypes();
    for (SubTypesModel entry : subtypesProperty) {
      MetadataType baseType = entry.getBaseType();
      for (MetadataType subType : entry.getSubTypes()) {
        // If one subtype is listed under several base types, the last one put wins, since the map
        // keeps one base per subtype.
        typeToBaseType.put(subType, baseType);
      }
    }
  }

  public void addOperation(AbstractContributionEditorElement operation) {
    this.operations.add(operation);
    this.namespace.getComponents().add(operation);
  }

  public void addSource(AbstractContributionEditorElement source) {
    this.sources.add(source);
    this.namespace.getComponents().add(source);
  }

  /**
   * Only optional configurations are recorded by local id; areAllConfigsOptionals later checks
   * against that set.
   */
  public void addConfiguration(ConfigurationModel configurationModel, AbstractGlobalElement configuration, boolean isOptional) {
    this.configurations.put(configurationModel, configuration);
    if (isOptional) {
      this.optionalConfigurations.add(configuration.getLocalId());
    }
    this.namespace.getComponents().add(configuration);
  }

  public List<Nested> getConectionProviders() {
    return conectionProviders;
  }

  public void addConnectionProvider(Nested connectionProvider) {
    this.conectionProviders.add(connectionProvider);
    this.namespace.getComponents().add(connectionProvider);
  }

  public boolean containsNested(String nestedId) {
    return nestedElements.containsKey(nestedId);
  }

  public void addNested(Nested nested) {
    nestedElements.put(nested.getLocalId(), nested);
    this.namespace.getComponents().add(nested);
  }

  public Nested getNested(String nestedId) {
    return nestedElements.get(nestedId);
  }

  public void addRoute(Route route) {
    routeElements.put(route.getLocalId(), route);
    this.namespace.getComponents().add(route);
  }

  public Route getRoute(String nestedId) {
    return routeElements.get(nestedId);
  }

  public boolean containsGlobal(String globalId) {
    return globalElements.containsKey(globalId);
  }

  public void addGlobal(Global global) {
    globalElements.put(global.getLocalId(), global);
    this.namespace.getComponents().add(global);
  }

  public Global getGlobal(String globalId) {
    return globalElements.get(globalId);
  }

  public Namespace getNamespace() {
    return namespace;
  }

  public ExtensionModel getModel() {
    return model;
  }

  private void linkOperationWithConfig(String operation, String config) {
    // computeIfAbsent creates the list on first use and the contains check drops duplicate config
    // names, so each list keeps first-seen order.
    List<String> configs = operationsAssociatedConfig.computeIfAbsent(operation, key -> new ArrayList<>());
    if (!configs.contains(config)) {
      configs.add(config);
    }
  }

  /**
   * An empty Optional means the name was never linked to any configuration; a linked name always
   * has a non-empty list.
   */
  public Optional<List<String>> getAssociatedConfigs(String operation) {
    return Optional.ofNullable(operationsAssociatedConfig.get(operation));
  }

  private void linkSourcesWithConfig(String operation, String config) {
    List<String> configs = sourcesAssociatedConfig.computeIfAbsent(operation, key -> new ArrayList<>());
    if (!configs.contains(config)) {
      configs.add(config);
    }
  }

  public Optional<List<String>> getSourceAssociatedConfig(String operation) {
    return Optional.ofNullable(sourcesAssociatedConfig.get(operation));
  }

  public void linkProviderWithConfig(String config, Nested provider) {
    List<Nested> providers = providersByConfig.computeIfAbsent(config, key -> new ArrayList<>());
    if (!providers.contains(provider)) {
      providers.add(provider);
    }
  }

  /**
   * Returns an empty immutable list for unknown configs, so callers can iterate without a null
   * check but must not add to the result.
   */
  public List<Nested> getProviders(String config) {
    return Optional.ofNullable(providersByConfig.get(config)).orElse(Collections.emptyList());
  }

  public Map<String, List<Nested>> getProvidersByConfig() {
    return providersByConfig;
  }

  /**
   * Only ObjectType instances can have subtypes here; the answer comes from the resolver, whereas
   * getSubTypes below reads the model's subtype declarations.
   */
  public Boolean hasSubTypes(MetadataType metadataType) {
    if (metadataType instanceof ObjectType) {
      return !resolver.getSubTypes((ObjectType) metadataType).isEmpty();
    }
    return false;
  }

  public Set<ObjectType> getSubTypes(MetadataType metadataType) {
    // Takes the first declaration whose base type equals the given type; an unmatched type yields
    // an empty set.
    Optional<SubTypesModel> subtypesProperty =
        getModel().getSubTypes().stream().filter(s -> s.getBaseType().equals(metadataType)).findFirst();
    if (subtypesProperty.isPresent()) {
      return subtypesProperty.get().getSubTypes();
    }
    return Collections.emptySet();

  }

  public DslSyntaxResolver getResolver() {
    return resolver;
  }

  public boolean belongsToCurrentNamespace(DslElementSyntax element) {
    return getNamespace().getUrl().equals(element.getNamespace());
  }

  /**
   * Reads the map built in init; an empty result means the type was not declared as a subtype.
   */
  public Optional<MetadataType> getBaseType(ObjectType type) {
    return Optional.ofNullable(typeToBaseType.get(type));
  }

  public void pushType(MetadataType type) {
    typeStack.push(type);
  }

  public void popType() {
    typeStack.pop();
  }

  public boolean containsType(MetadataType type) {
    return typeStack.contains(type);
  }

  public ValuePartContainer getKeyPartContainer() {
    return keyPartContainer;
  }

  /**
   * Equivalent to: the extension declares connection providers directly, or at least one
   * configuration declares one. For example, no top-level providers and one config with a provider
   * gives true.
   */
  public boolean hasConnectionProviders() {
    if (!(model.getConnectionProviders().isEmpty() &&
        !model.getConfigurationModels().stream()
            .flatMap(config -> config.getConnectionProviders().stream())
            .findFirst().isPresent())) {
      return true;
    }
    return false;
  }

  /**
   * containsAll on an empty list is true, so an empty list of configs counts as all-optional.
   */
  public boolean areAllConfigsOptionals(List<String> configs) {
    return optionalConfigurations.containsAll(configs);
  }

  /**
   * Linear search over every Namespace component that returns the first one with a matching local
   * id. The cast to T is unchecked, so a wrong target type fails at the caller's assignment with a
   * ClassCastException, and an unknown id throws a RuntimeException.
   */
  public <T> T getElementByLocalId(String localId) {
    return (T) getNamespace().getComponents().stream().filter(x -> x.getLocalId().equals(localId)).findFirst()
        .orElseThrow(() -> new RuntimeException("Unable to locate element with id: " + localId));
  }

  public String getModuleId() {
    return moduleId;
  }

  public String getOperationName() {
    return operationName;
  }

  /**
   * Callers set the name of the element being processed; isProcessingConfiglessElement reads it
   * back to look up config links.
   */
  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }


  public boolean isProcessingConfiglessElement() {
    String currentOperation = getOperationName();
    if (!getAssociatedConfigs(currentOperation).isPresent() && !getSourceAssociatedConfig(currentOperation).isPresent()) {
      return false;
    }
    return true;

  }
}
