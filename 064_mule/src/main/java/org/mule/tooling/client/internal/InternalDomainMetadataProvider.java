/*
 * Only key queries and cache disposal reach the runtime, through the domain invoker, which
 * supplies the domain id and a runtime tooling service. Operation and source queries throw without
 * contacting anything. Key queries turn exceptions into a failed result, while disposal lets them
 * propagate. Both remote calls log at debug level first, naming the request or hash key and the
 * invoker.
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
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metadata of a domain's components, asked of the runtime the domain is deployed to. A domain holds only global
 * elements (configurations), so it has metadata keys but no operation or source metadata. A failure of the remote call
 * comes back as a failed result.
 */
public class InternalDomainMetadataProvider implements MetadataProvider {

  /**
   * Named after the runtime class, so a subclass would log under its own name.
   */
  private Logger logger = LoggerFactory.getLogger(getClass());
  private final RemoteDomainInvoker remoteDomainInvoker;

  public InternalDomainMetadataProvider(RemoteDomainInvoker remoteDomainInvoker) {
    requireNonNull(remoteDomainInvoker, "remoteDomainInvoker cannot be null");
    this.remoteDomainInvoker = remoteDomainInvoker;
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(MetadataKeysRequest metadataKeysRequest) {
    // The guard skips the debug call altogether when debug logging is off.
    if (logger.isDebugEnabled()) {
      // The invoker stands in for the domain in the message, so its toString decides what is
      // printed.
      logger.debug("Getting metadata keys for: {} on domain: {}", metadataKeysRequest, remoteDomainInvoker);
    }
    try {
      // Same path as for applications, but through the domain-specific service method with the
      // domain id.
      return remoteDomainInvoker.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> runtimeToolingService
          .getMetadataKeysDomain(domainId, metadataKeysRequest.getLocation().toString(), metadataKeysRequest.getRequestTimeout()));
    } catch (Exception e) {
      // The exception is wrapped as one key failure, so the caller gets a result rather than an
      // exception.
      return MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure(e).onKeys()});
    }
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(MetadataRequest metadataRequest) {
    // Unlike key failures, this throws instead of returning a failed result, so callers must not
    // ask a domain provider for operation metadata.
    throw new UnsupportedOperationException("Metadata for operations cannot be retrieved on domain artifact");
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(MetadataRequest metadataRequest) {
    // Throws for the same reason as the operation query: a domain has no sources to describe.
    throw new UnsupportedOperationException("Metadata for sources cannot be retrieved on domain artifact");
  }

  @Override
  public void disposeMetadataCache(String hashKey) {
    if (logger.isDebugEnabled()) {
      logger.debug("Dispose metadata cache for hashKey: {} on domain: {}", hashKey, remoteDomainInvoker);
    }
    // Not wrapped in try/catch: an exception from the invoker or the service reaches the caller.
    remoteDomainInvoker.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> {
      runtimeToolingService.disposeDomainMetadataCache(domainId, hashKey);
      // The returned null only satisfies the callback's signature.
      return null;
    });
  }
}
