/*
 * Implements a design-time declaration session: it validates element declarations locally, then
 * forwards connection tests, value resolution, metadata and sample-data requests to a remote
 * tooling service. Local validation runs first and turns rule violations into failure results.
 * Only declarations that pass reach the remote session, through a shared RemoteSessionExecutor.
 * Metadata and value-provider results go through caches, which are real only when the builder was
 * given a cache storage and no-op otherwise. Both the session and its builder also accept calls by
 * method name with serialized string arguments through invokeMethod, deserializing the inputs and,
 * for most session calls, serializing the result.
 */
package org.mule.tooling.client.internal.session;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.metadata.model.DeclarationBasedMetadataCacheIdGenerator;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.agent.rest.client.ImmutableConnectionValidationResult;
import org.mule.tooling.api.sampledata.SampleDataMessageModelFailure;
import org.mule.tooling.api.sampledata.SampleDataMessageModelResult;
import org.mule.tooling.client.api.cache.CacheStorage;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.declaration.session.DeclarationSession;
import org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.api.metadata.ComponentMetadataTypesDescriptor;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataFailure;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.MetadataPartsFactory;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.cache.DefaultCacheStorageSerializer;
import org.mule.tooling.client.internal.metadata.DeclarationToolingMetadataCacheIdGenerator;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.cache.DefaultDeclarationMetadataCache;
import org.mule.tooling.client.internal.session.cache.DefaultDeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.cache.MDCMapDecorator;
import org.mule.tooling.client.internal.session.cache.NoOpDeclarationCache;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionProvider;
import org.mule.tooling.client.internal.session.filter.FieldValueFilter;
import org.mule.tooling.client.internal.session.filter.MetadataKeyFilter;
import org.mule.tooling.client.internal.session.filter.ValueFilter;
import org.mule.tooling.client.internal.session.mediator.FieldValuesResolverModelMediator;
import org.mule.tooling.client.internal.session.mediator.ValuesResolverModelMediator;
import org.mule.tooling.client.internal.session.mediator.resolver.ValuesResolverFactory;
import org.mule.tooling.client.internal.session.validation.ComponentMetadataKeyValidator;
import org.mule.tooling.client.internal.session.validation.ConnectionAndConfigurationValidator;
import org.mule.tooling.client.internal.session.validation.SampleDataActingParametersValidator;
import org.mule.tooling.client.internal.session.validation.SessionCallValidationException;
import org.mule.tooling.client.internal.session.validation.SessionCallValidator;
import org.mule.tooling.client.internal.utils.MetadataTypesUtils;
import org.mule.tooling.client.internal.utils.SampleDataUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session instances are only created by the nested builder, because the constructor is private;
 * every public operation either returns a failure result for local validation errors or delegates
 * to the remote runtime.
 */
public class DefaultDeclarationSession implements DeclarationSession, Command {


  /**
   * Translates the failure-code name carried by a SessionCallValidationException into the
   * client-side FailureCode used in metadata results. Exactly three names are mapped;
   * "INVALID_ELEMENT" becomes a component-not-found code. Any other name, such as
   * "MISSING_REQUIRED_PARAMETERS", is absent here and falls back to the UNKNOWN code in
   * resolveComponentMetadata.
   */
  private static final Map<String, FailureCode> FAILURE_CODES = ImmutableMap
      .of(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CONFIGURATION.getName(),
          FailureCode.invalidConfigurationFailureCode(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CONFIGURATION
              .getName()),
          "INVALID_ELEMENT",
          FailureCode.componentNotFoundFailureCode("INVALID_ELEMENT"),
          org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_METADATA_KEY.getName(),
          FailureCode.invalidMetadataKeyFailureCode(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_METADATA_KEY
              .getName()));
  /**
   * Obtained from the runtime class, so a subclass would log under its own name.
   */
  private final Logger logger = LoggerFactory.getLogger(this.getClass());
  private final RemoteDeclarationSessionProvider remoteDeclarationSessionProvider;
  /**
   * Runs each remote call against the session identifier of the same provider held in the field
   * above, and maps any error to a result through the error function each caller supplies.
   */
  private final RemoteSessionExecutor remoteSessionExecutor;
  private final Serializer serializer;
  private final RuntimeToolingService runtimeToolingService;
  private final DeclarationSessionCacheService cacheService;
  private final ConfigurationDeclarationProvider configDeclarationProvider;
  private final DeclarationValueProviderCache valueProviderCache;
  private final DeclarationMetadataCache metadataCache;
  private final SessionCallValidator callValidator;
  private final ValuesResolverFactory valuesResolverFactory;

  /**
   * Every dependency is mandatory; the executor, call validator and values resolver factory are
   * derived here from the arguments instead of being passed in.
   */
  private DefaultDeclarationSession(RemoteDeclarationSessionProvider remoteDeclarationSessionProvider,
                                    Serializer serializer,
                                    final ExtensionModelProvider extensionModelProvider,
                                    final ConfigurationDeclarationProvider configurationDeclarationProvider,
                                    final RuntimeToolingService runtimeToolingService,
                                    final DeclarationValueProviderCache valueProviderCache,
                                    final DeclarationMetadataCache metadataCache,
                                    final DeclarationSessionCacheService cacheService,
                                    final ExpressionLanguage expressionLanguage) {
    // Failing fast here means a missing collaborator surfaces at build time rather than on the
    // first remote call.
    Objects.requireNonNull(remoteDeclarationSessionProvider, "remoteDeclarationSessionProvider info cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    Objects.requireNonNull(extensionModelProvider, "extensionModelProvider cannot be null");
    Objects.requireNonNull(configurationDeclarationProvider, "configurationElementDeclaration cannot be null");
    Objects.requireNonNull(runtimeToolingService, "runtimeToolingService cannot be null");
    Objects.requireNonNull(valueProviderCache, "valueProviderCache cannot be null");
    Objects.requireNonNull(metadataCache, "metadataCache cannot be null");
    Objects.requireNonNull(cacheService, "cacheService cannot be null");
    Objects.requireNonNull(expressionLanguage, "expressionLanguage cannot be null");

    this.remoteDeclarationSessionProvider = remoteDeclarationSessionProvider;
    // The executor is shared by this session's own remote calls and by the values resolver factory
    // below, so both address the same remote declaration session.
    this.remoteSessionExecutor = new RemoteSessionExecutor(remoteDeclarationSessionProvider);
    this.serializer = serializer;
    this.configDeclarationProvider = configurationDeclarationProvider;
    this.runtimeToolingService = runtimeToolingService;
    this.valueProviderCache = valueProviderCache;
    this.metadataCache = metadataCache;
    this.cacheService = cacheService;
    // The validator resolves extension and configuration models from the same providers the
    // session uses, so local checks see the same declarations the remote session is built from.
    this.callValidator = new SessionCallValidator(extensionModelProvider, configurationDeclarationProvider);
    // The factory receives both caches and three result filters; the expression language is used
    // only to build the field-value filter.
    this.valuesResolverFactory =
        new ValuesResolverFactory(remoteSessionExecutor, runtimeToolingService, valueProviderCache, metadataCache,
                                  new ValueFilter(), new MetadataKeyFilter(), new FieldValueFilter(expressionLanguage));

  }

  /**
   * Performs local checks on the named configuration first, and only contacts the runtime when
   * they pass. Both local failures and remote errors come back as failure results rather than
   * exceptions.
   */
  @Override
  public ConnectionValidationResult testConnection(String configName) {
    try {
      callValidator.validateConfig(configName, c -> {
        // Fails only when neither the configuration model nor its extension model declares any
        // connection provider; a provider on either one lets the check pass.
        if (c.getConfigurationModel().getConnectionProviders().isEmpty() && c.getExtensionModel().getConnectionProviders().isEmpty()) {
          throw new SessionCallValidationException(String.format("Referenced config: '%s' can't have a connection provider",
                                                                 c.getConfigDeclaration().getRefName()),
                                                   "No connection provider in config",
                                                   "INVALID_ELEMENT");
        }
        // A configuration that can have a connection but declares none is reported with the
        // MISSING_REQUIRED_PARAMETERS code.
        if (!c.getConfigDeclaration().getConnection().isPresent()) {
          throw new SessionCallValidationException(String.format("The referenced config: '%s' does not have a connection defined",
                                                                 c.getConfigDeclaration().getRefName()),
                                                   "No connection in config",
                                                   "MISSING_REQUIRED_PARAMETERS");

        }
      });
    } catch (SessionCallValidationException e) {
      // The validation exception becomes a failure result carrying its message and the exception
      // itself, with null for the second argument.
      return ImmutableConnectionValidationResult.failure(e.getMessage(), null, e);
    }

    // The remote test runs inside the executor; an error there is mapped to a failure result with
    // the error's message in the same way as a validation failure.
    return remoteSessionExecutor.withRemoteDeclarationSession(id -> runtimeToolingService.testConnection(id, configName),
                                                              e -> ImmutableConnectionValidationResult
                                                                  .failure(e.getMessage(), null, e));
  }

  /**
   * Validation, caching and filtering are all left to a per-call mediator, which resolves through
   * the shared resolver factory; ignoreCache is passed on unchanged.
   */
  @Override
  public ValueResolverResult getValues(ParameterizedElementDeclaration elementDeclaration, String parameterName,
                                       boolean ignoreCache) {
    logger.info("Resolving values for parameter: '{}' on element: '{}' for declared for extension: '{}'",
                parameterName, elementDeclaration.getName(), elementDeclaration.getDeclaringExtension());

    return new ValuesResolverModelMediator(configDeclarationProvider, elementDeclaration, callValidator, parameterName)
        .resolve(valuesResolverFactory, ignoreCache);
  }

  /**
   * Same flow as getValues, except the mediator also carries targetSelector to pick the field
   * within the parameter whose values are resolved.
   */
  @Override
  public ValueResolverResult getFieldValues(ParameterizedElementDeclaration elementDeclaration, String parameterName,
                                            String targetSelector, boolean ignoreCache) {
    logger.info("Resolving values for parameter: '{}' for targetSelector '{}' on element: '{}' for declared for extension: '{}'",
                parameterName, targetSelector, elementDeclaration.getName(), elementDeclaration.getDeclaringExtension());

    return new FieldValuesResolverModelMediator(configDeclarationProvider, elementDeclaration, callValidator, parameterName,
                                                targetSelector)
                                                    .resolve(valuesResolverFactory, ignoreCache);
  }

  /**
   * Validates the component, reads the metadata result through the metadata cache (which calls the
   * runtime on a miss), and converts the runtime result into the client DTO. A validation failure
   * short-circuits before any cache or remote access.
   */
  @Override
  public MetadataResult<ComponentMetadataTypesDescriptor> resolveComponentMetadata(ComponentElementDeclaration componentElementDeclaration,
                                                                                   boolean ignoreCache) {
    try {
      // Mutable holders are needed because the validation callback below sets them from inside a
      // lambda. They start false, and stay false when the component model has no type-resolver
      // information property.
      Reference<Boolean> requiresConnection = new Reference<>(false);
      Reference<Boolean> requiresConfiguration = new Reference<>(false);
      // The first callback records whether the type resolvers need a connection or a
      // configuration. The connection validator reads those flags through suppliers, so it sees
      // the values set by the callback rather than the false they held when the validator was
      // constructed.
      callValidator.validateComponent(componentElementDeclaration,
                                      c -> c.getEnrichableModel().getModelProperty(TypeResolversInformationModelProperty.class)
                                          .ifPresent(mp -> {
                                            requiresConnection
                                                .set(MetadataTypesUtils.requiresConnection(c.getParameterizedModel(), mp));
                                            requiresConfiguration
                                                .set(MetadataTypesUtils.requiresConfiguration(c.getParameterizedModel(), mp));
                                          }),
                                      new ConnectionAndConfigurationValidator(componentElementDeclaration, configDeclarationProvider,
                                                                              requiresConnection::get,
                                                                              requiresConfiguration::get,
                                                                              () -> String
                                                                                  .format("Type resolver on element: '%s' for extension: '%s'",
                                                                                          componentElementDeclaration.getName(),
                                                                                          componentElementDeclaration
                                                                                              .getDeclaringExtension())),
                                      new ComponentMetadataKeyValidator(componentElementDeclaration));
    } catch (SessionCallValidationException e) {
      // The validator's failure code is translated through FAILURE_CODES. For example,
      // "INVALID_METADATA_KEY" gives an invalid-metadata-key code, while an unmapped name gives
      // the UNKNOWN code; the message and reason are copied over.
      return MetadataResult
          .<ComponentMetadataTypesDescriptor>failure(MetadataFailure.Builder.newFailure().withMessage(e.getMessage())
              .withReason(e.getReason())
              .withFailureCode(FAILURE_CODES.getOrDefault(e.getFailureCode(),
                                                          FailureCode.noneFailureCode(org.mule.runtime.api.metadata.resolving.FailureCode.UNKNOWN
                                                              .getName())))
              .onComponent());
    }

    // The supplier runs only when the cache needs a fresh value; with the no-op cache built when
    // no storage is configured, it runs on each call. ignoreCache is passed both to the cache and
    // to the remote call, and a remote error becomes a runtime MetadataFailure attached to the
    // component.
    org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor> componentMetadataTypesMetadataResult =
        metadataCache.getComponentMetadata(componentElementDeclaration, () -> remoteSessionExecutor
            .withRemoteDeclarationSession(id -> runtimeToolingService.getComponentMetadata(id, componentElementDeclaration,
                                                                                           ignoreCache),
                                          e -> org.mule.runtime.api.metadata.resolving.MetadataResult
                                              .failure(org.mule.runtime.api.metadata.resolving.MetadataFailure.Builder
                                                  .newFailure(e).onComponent())),
                                           ignoreCache);

    // The descriptor conversion is passed as a supplier, so get() on the runtime result is
    // evaluated only when the factory asks for the success payload.
    return MetadataPartsFactory.toMetadataResultDTO(componentMetadataTypesMetadataResult,
                                                    () -> MetadataPartsFactory
                                                        .toComponentMetadataTypesDescriptorDTO(componentMetadataTypesMetadataResult
                                                            .get()));
  }

  /**
   * Same validate-then-call pattern as metadata resolution, but the configuration and connection
   * requirements come from the component's sample data provider model, and there is no cache.
   */
  @Override
  public ComponentSampleDataResult getSampleData(ComponentElementDeclaration componentElementDeclaration) {
    // The guard avoids building the log arguments when debug logging is off.
    if (logger.isDebugEnabled()) {
      logger.debug("Resolving sample data on element: '{}' declared for extension: '{}'", componentElementDeclaration.getName(),
                   componentElementDeclaration.getDeclaringExtension());
    }
    // Both flags stay false unless the component model is an output-producing model that declares
    // a sample data provider.
    Reference<Boolean> requiresConfig = new Reference<>(false);
    Reference<Boolean> requiresConnection = new Reference<>(false);
    try {
      callValidator.validateComponent(componentElementDeclaration,
                                      c -> {
                                        // Only component models implementing HasOutputModel can
                                        // carry a sample data provider model; for any other model
                                        // the flags are left untouched.
                                        c.getComponentModel().filter(cm -> cm instanceof HasOutputModel)
                                            .map(cm -> (HasOutputModel) cm)
                                            .flatMap(HasOutputModel::getSampleDataProviderModel)
                                            .ifPresent(sampleDataProviderModel -> {
                                              requiresConfig.set(sampleDataProviderModel.requiresConfiguration());
                                              requiresConnection.set(sampleDataProviderModel.requiresConnection());
                                            });
                                      },
                                      new SampleDataActingParametersValidator(),
                                      new ConnectionAndConfigurationValidator(componentElementDeclaration, configDeclarationProvider,
                                                                              requiresConnection::get, requiresConfig::get,
                                                                              () -> String
                                                                                  .format("SampleData on element: '%s' for extension: '%s'",
                                                                                          componentElementDeclaration.getName(),
                                                                                          componentElementDeclaration
                                                                                              .getDeclaringExtension())));
    } catch (SessionCallValidationException e) {
      // Unlike metadata resolution, the validator's failure code string is passed through as-is,
      // with no translation table.
      return new ComponentSampleDataResult(new ComponentSampleDataFailure(e.getMessage(),
                                                                          e.getReason(),
                                                                          e.getFailureCode()));
    }
    // A remote error is wrapped in a sample-data failure model, so the conversion below handles
    // success and failure alike.
    SampleDataMessageModelResult sampleDataMessageModelResult = remoteSessionExecutor
        .withRemoteDeclarationSession(id -> runtimeToolingService.getSampleData(id, componentElementDeclaration),
                                      (e) -> new SampleDataMessageModelResult(new SampleDataMessageModelFailure(e)));
    return SampleDataUtils.toComponentSampleDataResult(sampleDataMessageModelResult);
  }

  /**
   * Returns the cache service built by the builder; when no cache storage was given, it holds a
   * null id generator, storage and locator.
   */
  @Override
  public DeclarationSessionCacheService getCacheService() {
    return this.cacheService;
  }

  /**
   * The remote session is disposed only if it was deployed; otherwise nothing is sent. The error
   * mapper returns null, so a failure of the remote dispose is not raised to the caller.
   */
  @Override
  public void dispose() {
    if (remoteDeclarationSessionProvider.isDeployed()) {
      remoteSessionExecutor.withRemoteDeclarationSession(id -> {
        runtimeToolingService.disposeDeclarationSession(id);
        return null;
      }, e -> {
        return null;
      });
    }
  }

  /**
   * Dispatches a call by name: validateInput checks the arguments against the expected parameter
   * classes, each argument is deserialized by position, and most results are serialized back to a
   * string. getCacheService returns the service object itself and dispose returns null. Any other
   * name throws the methodNotFound error from Command.
   */
  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {

      case "getFieldValues": {
        validateInput(arguments, classes, ParameterizedElementDeclaration.class, String.class, String.class, Boolean.class);
        ParameterizedElementDeclaration elementDeclaration = serializer.deserialize(arguments[0]);
        String parameterName = serializer.deserialize(arguments[1]);
        String targetSelector = serializer.deserialize(arguments[2]);
        // The deserialized value is unboxed into a primitive boolean here and at the other
        // ignoreCache arguments.
        boolean ignoreCache = serializer.deserialize(arguments[3]);
        return serializer.serialize(getFieldValues(elementDeclaration, parameterName, targetSelector, ignoreCache));
      }
      case "getValues": {
        validateInput(arguments, classes, ParameterizedElementDeclaration.class, String.class, Boolean.class);
        ParameterizedElementDeclaration elementDeclaration = serializer.deserialize(arguments[0]);
        String parameterName = serializer.deserialize(arguments[1]);
        boolean ignoreCache = serializer.deserialize(arguments[2]);
        return serializer.serialize(getValues(elementDeclaration, parameterName, ignoreCache));
      }
      case "resolveComponentMetadata": {
        validateInput(arguments, classes, ComponentElementDeclaration.class, Boolean.class);
        ComponentElementDeclaration componentElementDeclaration = serializer.deserialize(arguments[0]);
        boolean ignoreCache = serializer.deserialize(arguments[1]);
        return serializer.serialize(resolveComponentMetadata(componentElementDeclaration, ignoreCache));
      }
      case "getSampleData": {
        validateInput(arguments, classes, ComponentElementDeclaration.class);
        ComponentElementDeclaration componentElementDeclaration = serializer.deserialize(arguments[0]);
        return serializer.serialize(getSampleData(componentElementDeclaration));
      }
      case "testConnection": {
        validateInput(arguments, classes, String.class);
        String configName = serializer.deserialize(arguments[0]);
        return serializer.serialize(testConnection(configName));
      }
      case "getCacheService": {
        return getCacheService();
      }
      case "dispose": {
        dispose();
        return null;
      }
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }

  /**
   * Collects the declarations, dependencies, properties and optional cache storage needed for a
   * session; build assembles the providers and caches from whatever has been collected so far.
   */
  public static class DefaultDeclarationSessionBuilder implements DeclarationSession.Builder, Command {

    private Serializer serializer;
    private RuntimeToolingService runtimeToolingService;
    /**
     * The three lists grow across repeated calls through addAll and add, so declarations and
     * dependencies accumulate instead of being replaced.
     */
    private List<ConfigurationElementDeclaration> configurationElementDeclarations = new ArrayList<>();
    private List<TopLevelParameterDeclaration> globalParameterDeclarations = new ArrayList<>();
    private List<Dependency> dependencies = new ArrayList<>();
    /**
     * Starts empty; each call to withSessionProperties replaces the whole map rather than merging
     * into it.
     */
    private Map<String, String> sessionProperties = Collections.emptyMap();
    private MavenClient mavenClient;
    private MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider;
    /**
     * Stays null unless internalWithCacheStorage is called, and build uses null to mean that
     * caching is disabled.
     */
    private Map<String, ?> cacheStorage;

    /**
     * Holds the collaborators shared by every session this builder creates; none of them are
     * null-checked here.
     */
    public DefaultDeclarationSessionBuilder(Serializer serializer,
                                            RuntimeToolingService runtimeToolingService,
                                            MavenClient mavenClient,
                                            MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider,
                                            ExpressionLanguage expressionLanguage) {
      this.serializer = serializer;
      this.runtimeToolingService = runtimeToolingService;
      this.mavenClient = mavenClient;
      this.muleRuntimeExtensionModelProvider = muleRuntimeExtensionModelProvider;
      this.expressionLanguage = expressionLanguage;
    }

    /**
     * The given list must be non-null; its elements are appended to the ones already collected.
     */
    public DeclarationSession.Builder withConfigurationElementDeclarations(List<ConfigurationElementDeclaration> configurationElementDeclarations) {
      Objects.requireNonNull(configurationElementDeclarations, "configurationElementDeclarations cannot be null");
      this.configurationElementDeclarations.addAll(configurationElementDeclarations);
      return this;
    }

    public DeclarationSession.Builder withGlobalParameters(List<TopLevelParameterDeclaration> globalParameterDeclarations) {
      Objects.requireNonNull(globalParameterDeclarations, "globalParameterDeclarations cannot be null");
      this.globalParameterDeclarations.addAll(globalParameterDeclarations);
      return this;
    }

    /**
     * No null check is made here, unlike the list and dependency setters.
     */
    public DeclarationSession.Builder withSessionProperties(Map<String, String> sessionProperties) {
      this.sessionProperties = sessionProperties;
      return this;
    }

    /**
     * Each call appends one dependency; the collected list later feeds both the extension model
     * provider and the session configuration.
     */
    public DeclarationSession.Builder withDependency(Dependency dependency) {
      Objects.requireNonNull(dependency, "dependency cannot be null");
      this.dependencies.add(dependency);
      return this;
    }

    /**
     * Always throws; cache storage can only be supplied through internalWithCacheStorage.
     */
    @Override
    public DeclarationSession.Builder withCacheStorage(CacheStorage cacheStorage) {
      throw new UnsupportedOperationException("Calling withCacheStorage on tooling client is not allowed. It must be called through the API.");
    }

    @Override
    public DeclarationSession.Builder internalWithCacheStorage(Map<String, ?> cacheStorage) {
      Objects.requireNonNull(cacheStorage, "Cache storage cannot be null");
      // The storage is wrapped in an MDCMapDecorator, and every cache that build creates receives
      // this wrapper rather than the raw map.
      this.cacheStorage = new MDCMapDecorator<>(cacheStorage);
      return this;
    }

    /**
     * Set only by the constructor and used in build to create the field-value filter of each
     * session.
     */
    private ExpressionLanguage expressionLanguage;

    /**
     * Each call creates new providers and caches from the builder's current state, so calls made
     * after build do not affect sessions already built.
     */
    public DeclarationSession build() {

      DeclarationSessionConfig declarationSessionConfig =
          new DeclarationSessionConfig(configurationElementDeclarations, globalParameterDeclarations, dependencies,
                                       sessionProperties);
      final ExtensionModelProvider extensionModelProvider =
          new ExtensionModelProvider(mavenClient, muleRuntimeExtensionModelProvider, dependencies);
      ConfigurationDeclarationProvider configurationDeclarationProvider =
          new ConfigurationDeclarationProvider(configurationElementDeclarations);
      // The id generator and locator stay null and both caches stay no-op when no storage was
      // given; the nulls are then passed on to the cache service.
      ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator = null;
      ComponentLocator<ElementDeclaration> sessionLocator = null;
      DeclarationValueProviderCache valueProviderCache = NoOpDeclarationCache.noOpDeclarationCache();
      DeclarationMetadataCache metadataCache = NoOpDeclarationCache.noOpDeclarationCache();
      // Caching is only enabled when a cache storage was provided
      if (cacheStorage != null) {
        // The DSL context is built from every extension model the provider resolves, including
        // those loaded from the collected dependencies.
        final DslResolvingContext dslResolvingContext = DslResolvingContext.getDefault(extensionModelProvider.getAll());
        sessionLocator =
            new DeclarationSessionComponentLocator(configurationElementDeclarations, globalParameterDeclarations);
        // A single id generator serves both metadata and value-provider keys; its two parts share
        // the same DSL context and component locator, so ids are computed against the same
        // declarations.
        cacheIdGenerator = new DeclarationToolingMetadataCacheIdGenerator(new DeclarationBasedMetadataCacheIdGenerator(dslResolvingContext, sessionLocator), new DeclarationToolingMetadataCacheIdGenerator.DeclarationBasedValueProviderCacheIdGeneratorAdapter(dslResolvingContext, sessionLocator));
        // The same storage map backs the value-provider cache and is passed twice to the metadata
        // cache; the raw Map casts let the wildcard-typed storage be handed to those constructors.
        valueProviderCache = new DefaultDeclarationValueProviderCache(cacheIdGenerator, (Map) cacheStorage);
        metadataCache = new DefaultDeclarationMetadataCache(cacheIdGenerator, (Map) cacheStorage, (Map) cacheStorage, extensionModelProvider);
      }
      // The remote provider, the session and the cache service all receive the same extension
      // model provider and serializer, keeping local validation and remote resolution on identical
      // models.
      return new DefaultDeclarationSession(
                                           new RemoteDeclarationSessionProvider(extensionModelProvider, runtimeToolingService, declarationSessionConfig), serializer,
                                           extensionModelProvider, configurationDeclarationProvider, runtimeToolingService, valueProviderCache, metadataCache,
                                           new DefaultDeclarationSessionCacheService(new DefaultCacheStorageSerializer(), serializer, cacheIdGenerator, cacheStorage, sessionLocator), expressionLanguage);
    }

    /**
     * The with* calls return the builder object itself, unserialized, so further calls can be
     * chained; build returns the new session. withCacheStorage and internalWithCacheStorage are
     * not handled by name and fall to the default case.
     */
    @Override
    public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
      switch (methodName) {
        case "withConfigurationElementDeclarations": {
          validateInput(arguments, classes, List.class);
          List<ConfigurationElementDeclaration> configurationElementDeclarations = serializer.deserialize(arguments[0]);
          return withConfigurationElementDeclarations(configurationElementDeclarations);
        }
        case "withGlobalParameters": {
          validateInput(arguments, classes, List.class);
          List<TopLevelParameterDeclaration> globalParameterDeclarations = serializer.deserialize(arguments[0]);
          return withGlobalParameters(globalParameterDeclarations);
        }
        case "withSessionProperties": {
          validateInput(arguments, classes, Map.class);
          Map<String, String> sessionProperties = serializer.deserialize(arguments[0]);
          return withSessionProperties(sessionProperties);
        }
        case "withDependency": {
          validateInput(arguments, classes, Dependency.class);
          Dependency dependency = serializer.deserialize(arguments[0]);
          return withDependency(dependency);
        }
        case "build": {
          return build();
        }
        default:
          throw Command.methodNotFound(this.getClass(), methodName);
      }
    }

  }

}
