/*
 * Nothing is built at construction: the AST, the cache and the cache-id generator are all lazy
 * values resolved on first use. A keys request finds its component in the AST and hands the cache
 * a supplier that reaches the runtime through the metadata provider. It then converts the
 * runtime-side result to the API's DTO. A missing component or any exception becomes a failure
 * result, not a throw. The two cache actions come back as enabled features whose action, given a
 * location, clears the local entry and then the runtime's. When called by name, only
 * getMetadataKeys takes serialized arguments.
 */
package org.mule.tooling.client.internal;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.String.format;
import static org.mule.runtime.api.util.Preconditions.checkState;
import static org.mule.tooling.client.api.feature.Feature.enabled;
import static org.mule.tooling.client.internal.Command.methodNotFound;
import static org.mule.tooling.client.internal.MetadataPartsFactory.toMetadataFailureDTO;
import static org.mule.tooling.client.internal.MetadataPartsFactory.toMetadataKeysContainerDTO;
import static org.mule.tooling.client.internal.MetadataPartsFactory.toMetadataResultDTO;

import java.util.Optional;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.ComponentModelLocatorHelper;

/**
 * The metadata service of a tooling artifact. The component named by a request is looked up in the artifact's AST;
 * its metadata keys come from the metadata cache, which asks the runtime (through the {@link MetadataProvider}) only
 * when it holds none. Disposing a component's metadata drops it from the cache and from the runtime's own cache.
 */
public class ToolingMetadataServiceAdapter implements MetadataService, Command {

  private LazyValue<ArtifactAst> applicationModel;
  private MetadataProvider metadataProvider;
  private LazyValue<MetadataCache> metadataCache;
  private Serializer serializer;
  private LazyValue<MetadataCacheIdGenerator<ComponentAst>> metadataCacheIdGenerator;
  private ComponentModelLocatorHelper componentModelLocatorHelper = new ComponentModelLocatorHelper();

  public ToolingMetadataServiceAdapter(LazyValue<ArtifactAst> applicationModel, MetadataProvider metadataProvider,
                                       LazyValue<MetadataCache> metadataCache, Serializer serializer,
                                       LazyValue<DslResolvingContext> dslResolvingContext,
                                       LazyValue<ComponentLocator<ComponentAst>> componentLocator) {
    // Guava's checkNotNull throws a NullPointerException with the message. dslResolvingContext and
    // componentLocator are not checked, so a null one shows up only when the generator is first
    // built.
    checkNotNull(applicationModel, "applicationModel cannot be null");
    checkNotNull(metadataProvider, "metadataProvider cannot be null");
    checkNotNull(metadataCache, "metadataCache cannot be null");
    checkNotNull(serializer, "serializer cannot be null");
    this.applicationModel = applicationModel;
    this.metadataProvider = metadataProvider;
    this.metadataCache = metadataCache;
    this.serializer = serializer;
    // The DSL context and the component locator are resolved only here, at the first invalidation
    // or disposal that finds a component.
    this.metadataCacheIdGenerator = new LazyValue<>(() -> new ModelBasedMetadataCacheIdGeneratorFactory()
        .create(dslResolvingContext.get(), componentLocator.get()));
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest metadataKeysRequest) {
    try {
      // This may build the AST; a failure while doing so is caught below and returned as a keys
      // failure.
      Optional<ComponentAst> component = findComponent(metadataKeysRequest.getLocation());
      if (!component.isPresent()) {
        // A missing component gives a COMPONENT_NOT_FOUND keys failure whose message shows the
        // requested location.
        return MetadataResult.failure(toMetadataFailureDTO(org.mule.runtime.api.metadata.resolving.MetadataFailure.Builder
            .newFailure().withMessage(format("No component found at location: %s", metadataKeysRequest.getLocation()))
            .withFailureCode(FailureCode.COMPONENT_NOT_FOUND).onKeys()));
      }
      // The supplier reaches the runtime with the request unchanged, and runs only if the cache
      // calls it.
      org.mule.runtime.api.metadata.resolving.MetadataResult<org.mule.runtime.api.metadata.MetadataKeysContainer> result =
          metadataCache.get().getMetadataKeys(component.get(), () -> metadataProvider.getMetadataKeys(metadataKeysRequest));
      // The value conversion is deferred in a supplier, so result.get() is not called here.
      return toMetadataResultDTO(result, () -> toMetadataKeysContainerDTO(result.get()));
    } catch (Exception e) {
      return MetadataResult
          .failure(toMetadataFailureDTO(org.mule.runtime.api.metadata.resolving.MetadataFailure.Builder.newFailure(e).onKeys()));
    }
  }

  @Override
  public Feature<Action<Location>> disposeMetadataCache() {
    // The feature is always enabled; for a location with no component the action does nothing. The
    // local entry is removed first, so if the runtime call throws, the local entry is already
    // gone.
    return enabled(location -> findComponent(location).ifPresent(component -> {
      metadataCache.get().dispose(component);
      invalidateRuntimeCacheFor(component);
    }));
  }

  @Override
  public Feature<Action<Location>> invalidateMetadataCacheKeys() {
    return enabled(location -> findComponent(location).ifPresent(component -> {
      // Only the component's keys are dropped locally, while the runtime call is the same as for
      // disposal.
      metadataCache.get().invalidateMetadataKeysFor(component);
      invalidateRuntimeCacheFor(component);
    }));
  }

  private Optional<ComponentAst> findComponent(Location location) {
    // This is the only reader of the AST here, so it forces the AST to be built on first call.
    return componentModelLocatorHelper.findComponentModel(applicationModel.get(), location);
  }

  // The runtime keeps the metadata of a component's configuration under the configuration's global id.
  private void invalidateRuntimeCacheFor(ComponentAst component) {
    // If there is no global id, the runtime is not called.
    metadataCacheIdGenerator.get().getIdForGlobalMetadata(component)
        .ifPresent(metadataCacheId -> metadataProvider.disposeMetadataCache(metadataCacheId.getValue()));
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "getMetadataKeys":
        checkState(arguments.length == 1,
                   format("Wrong number of arguments when invoking method created on %s", getClass().getName()));
        checkState(classes.length == 1 && classes[0].equals(MetadataKeysRequest.class.getName()),
                   format("Wrong type of arguments when invoking method created on %s", getClass().getName()));
        return serializer.serialize(getMetadataKeys(serializer.deserialize(arguments[0])));
      case "disposeMetadataCache":
        // The Feature objects are returned unserialized, and the arguments are not read.
        return disposeMetadataCache();
      case "invalidateMetadataCacheKeys":
        return invalidateMetadataCacheKeys();
      default:
        throw methodNotFound(this.getClass(), methodName);
    }
  }
}
