/*
 * Runs DataSense resolution for one DataSenseArtifact, either over a whole resolution scope or for
 * a single component location. Each request rebuilds a DataSense application model from the
 * artifact's AST and its custom type files. It then puts a metadata provider behind a cache
 * adapter over the artifact and runs the resolver with the artifact class loader as context class
 * loader. The result is mapped to tooling DTOs. The only mutable state is the disposed flag, which
 * the public methods check first; invokeMethod reaches the same public methods after deserializing
 * its argument.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.mule.datasense.api.DataSense;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.CachedDataSenseProvider;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider;
import org.mule.datasense.api.metadataprovider.ExtensionsProvider;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves DataSense for an application's DataSense artifact, either directly or as a Command invoked by method name
 * with arguments serialized by the given serializer. Once disposed, every entry point fails.
 */
public class DefaultDataSenseService implements DataSenseService, Command {

  private final Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Classpath resource names for custom type definitions; both are read when present, main types
   * before test types.
   */
  private static final String APP_TYPES_DATA = "application-types.xml";
  private static final String APP_TYPES_TEST_DATA = "application-types-test.xml";

  /**
   * A single resolver instance serves every request made on this service.
   */
  private DataSense dataSense = new DefaultDataSense();
  private DataSenseArtifact dataSenseArtifact;
  private Serializer serializer;
  /**
   * Set once by dispose and never reset, so a disposed service stays unusable.
   */
  private AtomicBoolean disposed = new AtomicBoolean(false);

  /**
   * Both arguments are required; Guava's checkNotNull throws NullPointerException on a null.
   */
  public DefaultDataSenseService(DataSenseArtifact dataSenseArtifact, Serializer serializer) {
    Preconditions.checkNotNull(dataSenseArtifact, "dataSenseArtifact cannot be null");
    Preconditions.checkNotNull(serializer, "serializer cannot be null");
    this.dataSenseArtifact = dataSenseArtifact;
    this.serializer = serializer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<DataSenseInfo> resolveDataSense(final DataSenseRequest dataSenseRequest) {
    checkState();
    // The runtime DataSenseInfo produced internally is converted to the tooling-side DTO type
    // here.
    return DataSensePartsFactory.toDataSenseInfoDTO(internalResolveDataSense(dataSenseRequest));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Optional<DataSenseComponentInfo> resolveComponentDataSense(final DataSenseRequest dataSenseRequest) {
    checkState();
    return DataSensePartsFactory.toDataSenseComponentInfoDTO(internalResolveComponentDataSense(dataSenseRequest));
  }

  /**
   * Whole-scope resolution: the request's resolution scope decides what the resolver covers,
   * starting from a fresh application model and provider for this call.
   */
  private Optional<org.mule.datasense.api.DataSenseInfo> internalResolveDataSense(final DataSenseRequest dataSenseRequest) {
    checkState();
    // The location is converted before the try block, so a failing conversion is not wrapped in
    // ToolingException.
    Location location = LocationFactory.fromLocationDTO(dataSenseRequest.getLocation());
    final DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider =
        new DataSenseMetadataCacheAdapter(dataSenseArtifact);

    if (logger.isDebugEnabled()) {
      logger.debug(String.format("Resolving DataSense for component location: %s on %s", dataSenseRequest.getLocation(), dataSenseArtifact));
    }
    try {
      ApplicationModel applicationModel = buildDataSenseApplicationModel(this.dataSenseArtifact);
      final DataSenseProvider dataSenseProvider = getDataSenseProvider(applicationModel,
          () -> ImmutableSet.<ExtensionModel>builder().addAll(dataSenseArtifact.getExtensionModels()).build(),
          Optional.of(dataSenseMetadataCacheProvider), dataSenseRequest);

      // Resolution runs with the artifact's class loader as context class loader, so classes
      // loaded during metadata resolution come from the artifact.
      Optional<org.mule.datasense.api.DataSenseInfo> result = ClassUtils.withContextClassLoader(dataSenseArtifact.getArtifactClassLoader().getClassLoader(), () ->
          dataSense.resolve(
              DataSenseResolveFactory.fromDataSenseResolutionScopeDTO(dataSenseRequest.getDataSenseResolutionScope()),
              applicationModel,
              dataSenseProvider
          ));
      return result;
    } catch (Exception e) {
      // Guava rethrows the exception unchanged when it is a RuntimeException, an Error or a
      // MissingToolingConfigurationException. Only checked exceptions reach the wrapping on the
      // next line.
      Throwables.propagateIfPossible(e, MissingToolingConfigurationException.class);
      throw new ToolingException(String.format("Error while resolving DataSense for location: %s on %s", location, dataSenseArtifact), e);
    }
  }

  /**
   * This differs from the scope resolution above in two ways: it targets one location, and it
   * rejects a null location before any work is done.
   */
  private Optional<org.mule.datasense.api.DataSenseComponentInfo> internalResolveComponentDataSense(DataSenseRequest dataSenseRequest) {
    checkState();
    Location location = LocationFactory.fromLocationDTO(dataSenseRequest.getLocation());
    // This check sits outside the try, so a missing location surfaces as NullPointerException
    // rather than ToolingException.
    Preconditions.checkNotNull(location, "location cannot be null");
    final DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider =
        new DataSenseMetadataCacheAdapter(dataSenseArtifact);

    if (logger.isDebugEnabled()) {
      logger.debug(String.format("Resolving DataSense for location: %s on %s", dataSenseRequest.getLocation(), dataSenseArtifact));
    }
    try {
      ApplicationModel applicationModel = buildDataSenseApplicationModel(this.dataSenseArtifact);
      final DataSenseProvider dataSenseProvider = getDataSenseProvider(applicationModel,
          () -> ImmutableSet.<ExtensionModel>builder().addAll(dataSenseArtifact.getExtensionModels()).build(),
          Optional.of(dataSenseMetadataCacheProvider), dataSenseRequest);

      return ClassUtils.withContextClassLoader(dataSenseArtifact.getArtifactClassLoader().getClassLoader(), () ->
          dataSense.resolveComponent(location, applicationModel, dataSenseProvider)
      );
    } catch (Exception e) {
      // Same propagation rule as above: unchecked exceptions and
      // MissingToolingConfigurationException pass through untouched, checked ones get wrapped.
      Throwables.propagateIfPossible(e, MissingToolingConfigurationException.class);
      throw new ToolingException(String.format("Error while resolving DataSense for location %s on %s", location, dataSenseArtifact), e);
    }
  }

  /**
   * Only flips the flag; a second call is harmless, and nothing held by the service is released
   * here.
   */
  public void dispose() {
    this.disposed.compareAndSet(false, true);
  }

  /**
   * The application name is the root artifact folder's name. The resource resolver maps a
   * classpath resource to a file URI, or gives empty when the artifact class loader cannot find
   * it.
   */
  private ApplicationModel buildDataSenseApplicationModel(final DataSenseArtifact application) {
    final String applicationName = application.getRootArtifactFolder().getName();

    final ArtifactAst applicationModel = application.getToolingApplicationModel().getMuleApplicationModel();
    // Custom types are read from both application-types.xml and application-types-test.xml when present
    List<String> typesDataList = new ArrayList<>();
    // Either file may be missing, so the list holds zero to two entries, main types first.
    getApplicationTypes(APP_TYPES_DATA, application).ifPresent((typesData) -> typesDataList.add(typesData));
    getApplicationTypes(APP_TYPES_TEST_DATA, application).ifPresent((typesData) -> typesDataList.add(typesData));

    return new DefaultApplicationModel(applicationName, applicationModel, typesDataList, (resource) ->
        Optional.ofNullable(application.getArtifactClassLoader().getClassLoader().getResource(resource)).map(url -> FileUtils.toFile(url).toURI()));
  }

  /**
   * Reads an artifact classpath resource fully into a string. Absence gives an empty Optional; a
   * read failure gives a ToolingException naming the resource.
   */
  private Optional<String> getApplicationTypes(String resource, DataSenseArtifact application) {
    InputStream appTypeData = application.getArtifactClassLoader().getClassLoader().getResourceAsStream(resource);
    String typesData = null;
    if (appTypeData != null) {
      logger.debug("Found application custom types data from: " + resource);
      try {
        // IOUtils.toString without a charset decodes the bytes with the platform default encoding.
        typesData = IOUtils.toString(appTypeData);
      } catch (IOException e) {
        throw new ToolingException(String.format("Error while reading application custom types file: %s for %s", resource, application), e);
      }
    }
    return Optional.ofNullable(typesData);
  }

  /**
   * Builds a default provider that takes extensions from the supplier and metadata from the
   * artifact with the request's timeout. A cache layer is added on top when one is given. Both
   * callers pass a cache, so the result is a CachedDataSenseProvider in every shown call.
   */
  private DataSenseProvider getDataSenseProvider(ApplicationModel applicationModel, ExtensionsProvider extensionsProvider,
                                                 Optional<DataSenseMetadataCacheProvider> dataSenseMetadataCacheProvider,
                                                 DataSenseRequest request) {
    DataSenseProvider provider = new DefaultDataSenseProvider(extensionsProvider,
        new ToolingDataSenseMetadataProvider(this.dataSenseArtifact, request.getMetadataTimeout()));

    if (dataSenseMetadataCacheProvider.isPresent()) {
      provider = new CachedDataSenseProvider(applicationModel, dataSenseMetadataCacheProvider.get(), provider);
    }
    return provider;
  }

  /**
   * Guava's checkState throws IllegalStateException once dispose has run.
   */
  private void checkState() {
    Preconditions.checkState(!disposed.get(), "Service already disposed, cannot be used anymore");
  }

  /**
   * Each supported method name needs exactly one argument whose declared class name equals
   * DataSenseRequest's fully qualified name. The argument is deserialized and passed to the
   * matching public method, and the Optional result is serialized back. Any other name fails
   * through Command.methodNotFound.
   */
  @Override
  public Object invokeMethod(String methodName, String[] classNames, String[] args) {
    switch (methodName) {
      case "resolveDataSense":
        // The count is checked before the type, so a call with two arguments fails on the count
        // message even if the types are also wrong.
        org.mule.runtime.api.util.Preconditions.checkState(args.length == 1, String.format("Wrong number of arguments when invoking method created on %s", this.getClass().getName()));
        org.mule.runtime.api.util.Preconditions.checkState(classNames.length == 1 && classNames[0].equals(DataSenseRequest.class.getName()), String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        // Going through the public method keeps the disposal check in force for invocations
        // arriving by name.
        return serializer.serialize(this.resolveDataSense((DataSenseRequest) serializer.deserialize(args[0])));
      case "resolveComponentDataSense":
        org.mule.runtime.api.util.Preconditions.checkState(args.length == 1, String.format("Wrong number of arguments when invoking method created on %s", this.getClass().getName()));
        org.mule.runtime.api.util.Preconditions.checkState(classNames.length == 1 && classNames[0].equals(DataSenseRequest.class.getName()), String.format("Wrong type of arguments when invoking method created on %s", this.getClass().getName()));
        return serializer.serialize(this.resolveComponentDataSense((DataSenseRequest) serializer.deserialize(args[0])));
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }
}
