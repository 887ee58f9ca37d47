/*
 * Every metadata query hands the remote invoker a callback. The invoker supplies the application's
 * id and a runtime tooling service, and the callback calls the matching service method with the
 * request's location as a string and its timeout. The provider keeps no state besides the invoker,
 * so which application and runtime are reached is decided entirely by the invoker. Exceptions from
 * the three queries are caught and wrapped, but the cache disposal lets them reach the caller.
 */
package org.mule.tooling.client.internal;

import static java.util.Objects.requireNonNull;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;

/**
 * Metadata of an application's components, asked of the runtime the application is deployed to. A failure of the
 * remote call comes back as a failed result.
 */
public class InternalApplicationMetadataProvider implements MetadataProvider {

  /**
   * The only route to the runtime; every method of this provider goes through it.
   */
  private final RemoteApplicationInvoker remoteApplicationInvoker;

  public InternalApplicationMetadataProvider(RemoteApplicationInvoker remoteApplicationInvoker) {
    // Rejects a missing invoker when the provider is built, with this message, instead of on the
    // first metadata call.
    requireNonNull(remoteApplicationInvoker, "remoteApplicationInvoker cannot be null");
    this.remoteApplicationInvoker = remoteApplicationInvoker;
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest metadataKeysRequest) {
    try {
      // The location crosses to the runtime as its string representation, and the timeout is
      // passed on unchanged.
      return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
          .getMetadataKeysApplication(applicationId,
                                      metadataKeysRequest.getLocation().toString(),
                                      metadataKeysRequest.getRequestTimeout()));
    } catch (Exception e) {
      // Any exception becomes a single failure marked by onKeys() as a failure of the keys, so
      // callers inspect a failed result instead of catching.
      return MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure(e).onKeys()});
    }
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(MetadataRequest metadataRequest) {
    try {
      return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
          .getOperationMetadata(applicationId, metadataRequest.getLocation().toString(),
                                metadataRequest.getRequestTimeout()));
    } catch (Exception e) {
      // onComponent() marks the failure as lying in the component's metadata rather than in its
      // keys.
      return MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure(e).onComponent()});
    }
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(MetadataRequest metadataRequest) {
    try {
      return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
          .getSourceMetadata(applicationId, metadataRequest.getLocation().toString(),
                             metadataRequest.getRequestTimeout()));
    } catch (Exception e) {
      return MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure(e).onComponent()});
    }
  }

  @Override
  public void disposeMetadataCache(String hashKey) {
    // There is no try/catch here, so a failure of the invoker or the service reaches the caller as
    // an exception.
    remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> {
      runtimeToolingService.disposeApplicationMetadataCache(applicationId, hashKey);
      // The callback must yield a value, and disposal has none to give, so null is returned and
      // ignored.
      return null;
    });
  }
}
