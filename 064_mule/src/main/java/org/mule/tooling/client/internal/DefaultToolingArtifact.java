/*
 * Exposes one Mule application or domain artifact as a tooling facade. Each constructor builds the
 * artifact's tooling services once, around a shared serializer, caches, component locator and a
 * lazily read artifact AST, and the getters hand out those same instances. getArtifactAst walks
 * the runtime artifact AST (its parent, its extension dependencies, its error types and its
 * component tree) and copies it into client DTOs. invokeMethod lets a caller reach the same
 * getters by method-name string, serializing the id and AST results before returning them.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.String.format;
import static java.util.function.UnaryOperator.identity;
import static org.mule.tooling.client.api.feature.Feature.disabled;
import static org.mule.tooling.client.api.feature.Feature.enabled;
import static org.mule.tooling.client.internal.Command.methodNotFound;
import static org.mule.tooling.client.internal.ComponentLocationFactory.toComponentIdentifierDTO;
import static org.mule.tooling.client.internal.ComponentLocationFactory.toComponentLocationDTO;
import static org.mule.tooling.client.internal.ComponentLocationFactory.toComponentTypeToDTO;
import static org.mule.tooling.client.internal.ComponentLocationFactory.toSourceCodeLocationDTO;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ComponentGenerationInformation;
import org.mule.tooling.client.api.artifact.ast.ComponentParameterAst;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.ParameterizedModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.sampledata.SampleDataService;
import org.mule.tooling.client.api.value.provider.ValueProviderService;
import org.mule.tooling.client.internal.application.Application;
import org.mule.tooling.client.internal.application.Artifact;
import org.mule.tooling.client.internal.application.Domain;
import org.mule.tooling.client.internal.artifact.DefaultResourceLoader;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.dataweave.ApplicationRemoteRunner;
import org.mule.tooling.client.internal.dataweave.DataWeaveRunner;
import org.mule.tooling.client.internal.dataweave.DefaultDataWeaveService;
import org.mule.tooling.client.internal.dataweave.DomainRemoteRunner;
import org.mule.tooling.client.internal.dataweave.ModulesAnalyzer;
import org.mule.tooling.client.internal.dsl.DefaultDslSyntaxResolverService;
import org.mule.tooling.client.internal.introspection.DefaultIntrospectionService;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * One instance wraps either an Application or a Domain, and which constructor was used decides
 * which service variants are wired in. Every service field is final and set only in the
 * constructors, so repeated getter calls return the same objects; only the resource loader is
 * created anew on each call.
 */
public class DefaultToolingArtifact implements ToolingArtifact, Command {

  /**
   * Identifier given at construction; it is returned by getId and appears in the error message
   * when AST conversion fails.
   */
  private final String id;
  /**
   * Holds the Application or Domain passed to the constructor; lambdas built in the constructors
   * read this field later, at call time, to get extension models and the class loader.
   */
  private final Artifact artifact;
  /**
   * Shared by every service built here and by invokeMethod to turn results into their serialized
   * form.
   */
  private final Serializer serializer;

  /**
   * Passed to each ExtensionModelFactory when extension models are converted to DTOs in
   * toArtifactAstDto.
   */
  private final Optional<MuleVersion> targetRuntimeVersion;

  private final ConnectivityTestingService connectivityTestingService;
  private final MetadataService metadataService;
  private final DataSenseService dataSenseService;
  private final DataWeaveService dataWeaveService;
  private final ValueProviderService valueProviderService;
  /**
   * Wrapped in Feature so callers can test availability: the application constructor sets it
   * enabled, the domain constructor sets it disabled.
   */
  private final Feature<SampleDataService> sampleDataService;
  private final ComponentLocationService componentLocationService;
  private final IntrospectionService introspectionService;
  /**
   * Assigned only by the application constructor; in an instance built for a domain it stays null,
   * so getParent yields an empty Optional.
   */
  private ToolingArtifact parentToolingArtifact;

  /**
   * Wires services for an application; the parent tooling artifact and parentMetadataCache
   * describe the application's domain, and parentToolingArtifact may be null.
   */
  public DefaultToolingArtifact(String id,
                                Application application,
                                ToolingArtifact parentToolingArtifact,
                                Serializer serializer,
                                ServiceRegistry serviceRegistry,
                                LazyValue<MetadataCache> metadataCache,
                                LazyValue<MetadataCache> parentMetadataCache,
                                LazyValue<DslResolvingContext> dslResolvingContext,
                                LazyValue<ComponentLocator<ComponentAst>> componentLocator,
                                LazyValue<ValueProviderCache> valueProvidersCache,
                                Optional<MuleVersion> targetRuntimeVersion) {
    // Fail fast with a NullPointerException naming the missing argument before any service is
    // built.
    checkNotNull(id, "id cannot be null");
    checkNotNull(application, "application cannot be null");
    checkNotNull(serializer, "serializer cannot be null");
    checkNotNull(serviceRegistry, "serviceRegistry cannot be null");
    checkNotNull(metadataCache, "metadataCache cannot be null");
    checkNotNull(dslResolvingContext, "dslResolvingContext cannot be null");
    checkNotNull(componentLocator, "component locator cannot be null");
    this.id = id;
    this.artifact = application;
    this.parentToolingArtifact = parentToolingArtifact;
    this.serializer = serializer;
    this.targetRuntimeVersion = targetRuntimeVersion;
    // The metadata provider and DataWeave runner are tied to the application and reused below: the
    // provider by both the metadata service and the DataSense artifact.
    MetadataProvider metadataProvider = new InternalApplicationMetadataProvider(application);
    DataWeaveRunner remoteRunner = new ApplicationRemoteRunner(application);
    this.connectivityTestingService = new ApplicationConnectivityTestingService(application, serializer);
    // The AST is wrapped in a LazyValue so getAst runs only when the service first needs it, not
    // during construction.
    this.metadataService = new ToolingMetadataServiceAdapter(new LazyValue<>(this::getAst), metadataProvider, metadataCache, serializer,
                                                             dslResolvingContext, componentLocator);
    // When the application belongs to a domain, a DataSense artifact for the domain is built
    // first, with its own metadata cache and no parent of its own; with no domain the parent is
    // null, so the chain is at most two levels deep.
    DataSenseArtifact parentDataSenseArtifact = application.getDomain()
        .map(domain -> new DataSenseArtifact(domain, parentMetadataCache, new InternalDomainMetadataProvider(domain),
                                             domain.getProperties(),
                                             serviceRegistry.getExpressionLanguageMetadataService(),
                                             serviceRegistry.getApikitMetadataService(), null)).orElse(null);
    // The application's DataSense artifact is given the domain one as parent, so DataSense
    // resolution can also see what the domain declares.
    DataSenseArtifact dataSenseArtifact = new DataSenseArtifact(application, metadataCache, metadataProvider,
                                                                application.getProperties(),
                                                                serviceRegistry.getExpressionLanguageMetadataService(),
                                                                serviceRegistry.getApikitMetadataService(),
                                                                parentDataSenseArtifact);
    this.dataSenseService = new DefaultDataSenseService(dataSenseArtifact, serializer);

    // The supplier defers reading extension models until values are requested, reading the
    // artifact field at that time.
    this.valueProviderService = new ApplicationValueProviderService(application, () -> artifact.getExtensionModels(),
                                                                    serializer, valueProvidersCache, componentLocator);

    // Sample data is offered only for applications, hence enabled here.
    this.sampleDataService = enabled(new SampleDataProviderServiceAdapter(application, serializer));
    // The class loader is resolved lazily, on the first DataWeave request rather than at
    // construction.
    this.dataWeaveService =
        new DefaultDataWeaveService(new LazyValue<>(() -> artifact.getArtifactClassLoader().getClassLoader()), remoteRunner,
                                    serviceRegistry.getExpressionLanguageMetadataService(),
                                    new ModulesAnalyzer(serviceRegistry.getExpressionLanguageCapabilitiesService()), serializer);
    // This service and the introspection service below each get their own LazyValue around getAst,
    // so each resolves the AST separately on first use.
    componentLocationService = new DefaultComponentLocationService(new LazyValue<>(this::getAst), serializer);
    introspectionService =
        new DefaultIntrospectionService(new LazyValue<>(() -> artifact.getArtifactClassLoader().getClassLoader()),
                                        new LazyValue<>(this::getAst), serializer);
  }

  /**
   * Wires services for a domain; a domain has no parent artifact, and some services are replaced
   * by unavailable or disabled variants.
   */
  public DefaultToolingArtifact(String id,
                                Domain domain,
                                Serializer serializer,
                                ServiceRegistry serviceRegistry,
                                LazyValue<MetadataCache> metadataCache,
                                LazyValue<DslResolvingContext> dslResolvingContext,
                                LazyValue<ComponentLocator<ComponentAst>> componentLocator,
                                LazyValue<ValueProviderCache> valueProvidersCache,
                                Optional<MuleVersion> targetRuntimeVersion) {
    checkNotNull(id, "id cannot be null");
    checkNotNull(domain, "domain cannot be null");
    checkNotNull(serializer, "serializer cannot be null");
    checkNotNull(serviceRegistry, "serviceRegistry cannot be null");
    checkNotNull(metadataCache, "metadataCache cannot be null");
    checkNotNull(dslResolvingContext, "dslResolvingContext cannot be null");
    checkNotNull(componentLocator, "component locator cannot be null");
    checkNotNull(valueProvidersCache, "value providers cache cannot be null");
    this.id = id;
    this.artifact = domain;
    this.serializer = serializer;
    this.targetRuntimeVersion = targetRuntimeVersion;
    MetadataProvider metadataProvider = new InternalDomainMetadataProvider(domain);
    DataWeaveRunner remoteRunner = new DomainRemoteRunner(domain);
    this.connectivityTestingService = new DomainConnectivityTestingService(domain, serializer);
    // DataSense is not offered for domains; the placeholder service is told the artifact type is
    // DOMAIN.
    this.dataSenseService = new UnavailableDataSenseService(ArtifactType.DOMAIN);
    this.metadataService = new ToolingMetadataServiceAdapter(new LazyValue<>(this::getAst), metadataProvider, metadataCache, serializer,
                                                             dslResolvingContext, componentLocator);
    this.valueProviderService = new DomainValueProviderService(domain, () -> artifact.getExtensionModels(), serializer,
                                                               valueProvidersCache, componentLocator);
    // Sample data is not supported for domains, so callers see a disabled Feature.
    this.sampleDataService = disabled();
    this.dataWeaveService =
        new DefaultDataWeaveService(new LazyValue<>(() -> artifact.getArtifactClassLoader().getClassLoader()), remoteRunner,
                                    serviceRegistry.getExpressionLanguageMetadataService(),
                                    new ModulesAnalyzer(serviceRegistry.getExpressionLanguageCapabilitiesService()), serializer);
    componentLocationService = new DefaultComponentLocationService(new LazyValue<>(this::getAst), serializer);
    introspectionService =
        new DefaultIntrospectionService(new LazyValue<>(() -> artifact.getArtifactClassLoader().getClassLoader()),
                                        new LazyValue<>(this::getAst), serializer);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public Optional<ToolingArtifact> getParent() {
    // Wraps the possibly null parent so callers never receive null.
    return Optional.ofNullable(parentToolingArtifact);
  }

  @Override
  public Map<String, String> getProperties() {
    return this.artifact.getProperties();
  }

  @Override
  public ConnectivityTestingService connectivityTestingService() {
    return this.connectivityTestingService;
  }

  @Override
  public MetadataService metadataService() {
    return this.metadataService;
  }

  @Override
  public DataSenseService dataSenseService() {
    return this.dataSenseService;
  }

  @Override
  public DataWeaveService dataWeaveService() {
    return dataWeaveService;
  }

  @Override
  public ValueProviderService valueProviderService() {
    return valueProviderService;
  }

  /**
   * Returns the Feature built at construction: enabled for applications, disabled for domains.
   */
  public Feature<SampleDataService> sampleDataService() {
    return sampleDataService;
  }

  @Override
  public Feature<ResourceLoader> getResourceLoader() {
    // Builds a fresh loader on every call, always enabled, for both applications and domains.
    return enabled(new DefaultResourceLoader(artifact, serializer));
  }

  @Override
  public ComponentLocationService componentLocationService() {
    return this.componentLocationService;
  }

  @Override
  public IntrospectionService introspectionService() {
    return introspectionService;
  }

  @Override
  public org.mule.tooling.client.api.artifact.ast.ArtifactAst getArtifactAst() {
    // Reading the AST sits outside the try, so a failure there is not wrapped; only the DTO
    // conversion below is.
    org.mule.runtime.ast.api.ArtifactAst ast = getAst();
    // Any failure during conversion, including NoSuchElementException from resolveModel or a
    // duplicate extension name, is rethrown as a ToolingException naming this artifact's id.
    try {
      return toArtifactAstDto(ast);
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating a DTO from the ArtifactAst of artifact %s", this.id), e);
    }
  }

  /**
   * Converts one AST level; the parent AST is converted by recursion, so a chain of artifact ASTs
   * becomes a chain of DTOs ending in a null parent.
   */
  private org.mule.tooling.client.api.artifact.ast.ArtifactAst toArtifactAstDto(org.mule.runtime.ast.api.ArtifactAst ast) {
    // Each dependency is converted to a DTO keyed by extension name; Collectors.toMap throws
    // IllegalStateException if two dependencies share a name. The map is then used to link each
    // component to its extension DTO.
    Map<String, ExtensionModel> dependencies =
        ast.dependencies().stream()
            .map(em -> new ExtensionModelFactory(targetRuntimeVersion).createExtensionModel(em, artifact.getMinMuleVersion().toString()))
            .collect(Collectors.toMap(em -> em.getName(), identity()));

    // The component list holds only top-level components; their children are converted recursively
    // by toComponentAstDto.
    return new org.mule.tooling.client.api.artifact.ast.ArtifactAst(ast.getParent()
        .map(this::toArtifactAstDto).orElse(null),
                          new HashSet<>(dependencies.values()),
                          toErrorTypeRepositoryDto(ast.getErrorTypeRepository()),
                          ast.topLevelComponentsStream()
                              .map(comp -> toComponentAstDto(comp, dependencies))
                              .collect(Collectors.toList()));

  }

  private org.mule.tooling.client.api.error.ErrorTypeRepository toErrorTypeRepositoryDto(org.mule.runtime.api.exception.ErrorTypeRepository errorTypesRepo) {
    // Regular and internal error types are converted separately into two sets, while the error
    // namespaces are passed through as they are.
    Set<org.mule.tooling.client.api.error.ErrorType> errorTypes = errorTypesRepo.getErrorTypes().stream()
            .map(DefaultToolingArtifact::toErrorTypeDTO).collect(Collectors.toSet());
    Set<org.mule.tooling.client.api.error.ErrorType> internalErrorTypes = errorTypesRepo.getInternalErrorTypes().stream()
            .map(DefaultToolingArtifact::toErrorTypeDTO).collect(Collectors.toSet());
    return new org.mule.tooling.client.api.error.ErrorTypeRepository(errorTypes, internalErrorTypes, errorTypesRepo.getErrorNamespaces());
  }

  private static org.mule.tooling.client.api.error.ErrorType toErrorTypeDTO(org.mule.runtime.api.message.ErrorType errorType) {
    // Stops the recursion up the parent chain: the root error type has no parent, so its DTO gets
    // a null parent.
    if (errorType == null) {
      return null;
    }
    // Each call converts the parent first; for a chain such as child, parent, root the root is
    // built with a null parent, then the parent, then the child.
    return new org.mule.tooling.client.api.error.ErrorType(errorType.getIdentifier(), errorType.getNamespace(),
                                                            toErrorTypeDTO(errorType.getParentErrorType()));
  }

  /**
   * Produces the DTO for one component and, recursively, for all its direct children and for any
   * component-valued parameters.
   */
  private org.mule.tooling.client.api.artifact.ast.ComponentAst toComponentAstDto(ComponentAst ast,
                                                                                  Map<String, ExtensionModel> dependencies) {
    // Finds the converted extension that declares this component by matching on extension name.
    ExtensionModel extension = dependencies.get(ast.getExtensionModel().getName());
    // Null when the component carries none of the five model kinds that resolveModel checks.
    ParameterizedModel model = resolveModel(ast, extension);

    List<ComponentParameterAst> params;
    // Three cases: a resolved extension model is used to match parameters; otherwise, if the
    // component has a type and a runtime parameterized model, that model is adapted; otherwise no
    // parameters are reported.
    if (model != null) {
      params = ast.getParameters().stream()
          .map(p -> toComponentParameterAstDto(model, p, dependencies))
          .collect(Collectors.toList());
    } else if (ast.getType() != null) {
      // If the component has a type but no runtime ParameterizedModel, the Optional is empty and
      // the parameter list ends up empty.
      params = ast
          .getModel(org.mule.runtime.api.meta.model.parameter.ParameterizedModel.class)
          .map(asPmzd -> ast.getParameters().stream()
              .map(p -> toComponentParameterAstDto(new ParameterizedModel() {

                @Override
                public List<ParameterGroupModel> getParameterGroupModels() {
                  // Converts the runtime parameter groups to DTOs on each call, passing a function
                  // that always yields an empty Optional.
                  return ExtensionModelPartsFactory.toParameterGroupModelsDTO(pm -> Optional.empty(), asPmzd.getParameterGroupModels());
                }

                @Override
                public Optional<ParameterGroupModel> getParameterGroupModel(String name) {
                  // Rebuilds the whole group list on every lookup and returns any group whose name
                  // matches, or empty when none does.
                  return getParameterGroupModels().stream()
                      .filter(pgm -> pgm.getName().equals(name))
                      .findAny();
                }
              }, p, dependencies))
              .collect(Collectors.toList()))
          .orElse(Collections.emptyList());
    } else {
      // Neither a resolved model nor a type is present, so the component is reported without
      // parameters.
      params = Collections.emptyList();
    }
    // The syntax DTO is cast to DslElementSyntax and may be null when the component has no syntax
    // information; the component id is null when absent.
    return new org.mule.tooling.client.api.artifact.ast.ComponentAst(ast.getComponentId().orElse(null),
                                                                     toComponentTypeToDTO(ast.getComponentType()),
                                                                     extension,
                                                                     new ComponentGenerationInformation((DslElementSyntax) ast
                                                                         .getGenerationInformation().getSyntax()
                                                                         .map(stx -> DefaultDslSyntaxResolverService.toDslDto(stx))
                                                                         .orElse(null)),
                                                                     toComponentIdentifierDTO(ast.getIdentifier()),
                                                                     toComponentLocationDTO(ast
                                                                         .getLocation()),
                                                                     toSourceCodeLocationDTO(ast
                                                                         .getMetadata()),
                                                                     model,
                                                                     ast.getType(),
                                                                     params,
                                                                     ast.directChildrenStream()
                                                                         .map(comp -> toComponentAstDto(comp,
                                                                                                        dependencies))
                                                                         .collect(Collectors.toList()));
  }

  /**
   * Checks the component's runtime model against five kinds in a fixed order and returns the DTO
   * model of the same name from the given extension; the first kind present wins.
   */
  protected ParameterizedModel resolveModel(ComponentAst ast,
                                                   ExtensionModel extension) {
    // Configuration and construct models are looked up directly by name; the other kinds are
    // searched both at extension level and inside each configuration.
    if (ast.getModel(ConfigurationModel.class).isPresent()) {
      return ast
          .getModel(ConfigurationModel.class)
          .flatMap(model -> extension.getConfigurationModel(model.getName())).get();
    }
    // Connection providers may be declared globally or per configuration, so both streams are
    // concatenated before matching by name; findAny returns whichever match the stream yields.
    if (ast.getModel(ConnectionProviderModel.class).isPresent()) {
      return ast
          .getModel(ConnectionProviderModel.class)
          .flatMap(model -> Stream
              .concat(extension.getConnectionProviders().stream(),
                      extension
                          .getConfigurationModels().stream().flatMap(cfgModel -> cfgModel.getConnectionProviders().stream()))
              .filter(connModel -> connModel.getName().equals(model.getName()))
              .findAny())
          .get();
    }
    if (ast.getModel(ConstructModel.class).isPresent()) {
      return ast
          .getModel(ConstructModel.class)
          .flatMap(model -> extension.getConstructModel(model.getName())).get();
    }
    // When no operation of that name exists in the extension or any configuration, Optional.get
    // throws NoSuchElementException, which getArtifactAst wraps in a ToolingException.
    if (ast.getModel(OperationModel.class).isPresent()) {
      return ast
          .getModel(OperationModel.class)
          .flatMap(model -> Stream.concat(extension.getOperationModels().stream(),
                                          extension
                                              .getConfigurationModels().stream().flatMap(cfgModel -> cfgModel
                                                  .getOperationModels().stream()))
              .filter(opModel -> opModel.getName().equals(model.getName()))
              .findAny())
          .get();
    }
    if (ast.getModel(SourceModel.class).isPresent()) {
      return ast
          .getModel(SourceModel.class)
          .flatMap(model -> Stream
              .concat(extension.getSourceModels().stream(),
                      extension
                          .getConfigurationModels().stream().flatMap(cfgModel -> cfgModel.getSourceModels().stream()))
              .filter(srcModel -> srcModel.getName().equals(model.getName()))
              .findAny())
          .get();
    }
    // None of the five model kinds applies, so the caller falls back to the component's own
    // parameterized model or to no parameters.
    return null;
  }

  /**
   * Builds a parameter DTO, matching the parameter to its model in owner by name.
   */
  private ComponentParameterAst toComponentParameterAstDto(ParameterizedModel owner,
                                                                  org.mule.runtime.ast.api.ComponentParameterAst ast,
                                                                  Map<String, ExtensionModel> dependencies) {
    // Only right-side values change: a nested component becomes a component DTO by recursion, and
    // any other object or left-side string passes through unchanged.
    Either<String, Object> valueDto = ast.getValue()
        .mapRight(r -> {
          if (r instanceof ComponentAst) {
            return toComponentAstDto((ComponentAst) r, dependencies);
          }
          return r;
        });

    // The first parameter model of the owner whose name equals the runtime parameter's name is
    // used; when none matches the DTO gets a null model.
    ParameterModel paramModel =
        (ParameterModel) owner
            .getAllParameterModels().stream()
            .filter(pm -> pm.getName().equals(ast.getModel().getName()))
            .findFirst()
            .orElse(null);
    // Both the raw value and the resolved raw value are kept along with the converted value, and
    // the source location is null when the parameter has no metadata.
    return new ComponentParameterAst(paramModel,
                                     valueDto.getLeft(),
                                     valueDto.getRight(),
                                     ast.getRawValue(),
                                     ast.getResolvedRawValue(),
                                     ast.getMetadata().map(ComponentLocationFactory::toSourceCodeLocationDTO).orElse(null),
                                     new ComponentGenerationInformation((DslElementSyntax) ast.getGenerationInformation().getSyntax()
                                         .map(stx -> DefaultDslSyntaxResolverService.toDslDto(stx))
                                         .orElse(null)),
                                     ast.isDefaultValue());
  }

  /**
   * Reads the AST from the artifact's application model each time it is called; caching is left to
   * the LazyValue wrappers built in the constructors.
   */
  protected org.mule.runtime.ast.api.ArtifactAst getAst() {
    return artifact.getApplicationModel().getMuleApplicationModel();
  }

  @Override
  public void dispose() {
    // Disposal is delegated to the wrapped artifact; the services built here keep references to
    // it.
    artifact.dispose();
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    // Dispatches by method name: the id and the AST are returned serialized, while the services,
    // the parent Optional and the Feature wrappers are returned as objects.
    switch (methodName) {
        case "id":
          // The public name here is id, not getId, so callers must use that string.
          return serializer.serialize(this.getId());
        case "getParent":
          return this.getParent();
        case "connectivityTestingService":
          return this.connectivityTestingService();
        case "metadataService":
          return this.metadataService();
        case "dataSenseService":
          return this.dataSenseService();
        case "dataWeaveService":
          return this.dataWeaveService();
        case "valueProviderService":
          return this.valueProviderService();
        case "sampleDataService":
          return this.sampleDataService();
        case "getResourceLoader":
          return this.getResourceLoader();
        case "componentLocationService":
          return this.componentLocationService();
        case "introspectionService":
          return this.introspectionService();
        case "getArtifactAst":
          return serializer.serialize(this.getArtifactAst());
        // Runs disposal and returns null, since dispose has no result.
        case "dispose":
          this.dispose();
        return null;
        default:
          // Any name not listed above is reported through methodNotFound for this class.
          throw methodNotFound(this.getClass(), methodName);

    }
  }
}
