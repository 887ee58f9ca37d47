/*
 * Each lookup builds a request from the component's location and the fixed timeout, takes the
 * metadata provider that the DataSense artifact gives for that location, and runs the call through
 * ask. The first thrown exception is kept as a failure result in the one mutable field. That
 * result is returned by every later lookup, whatever its type, and the field is never reset.
 * Operation and source descriptors are reduced to their model.
 */
package org.mule.tooling.client.internal;

import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.MetadataProvider.MetadataRequest;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;

/**
 * DataSense's source of component metadata for one resolution: each component's metadata is asked of the provider of
 * the artifact that declares it, within the request's timeout. Once asking fails (the runtime cannot be reached), the
 * rest of the resolution gets that failure back without asking again.
 */
public class ToolingDataSenseMetadataProvider implements DataSenseMetadataProvider {

  private final DataSenseArtifact dataSenseArtifact;
  private final long metadataTimeout;
  /**
   * Null until a call throws. It keeps the first failure's kind, so a keys failure is also what a
   * later operation lookup returns.
   */
  private MetadataResult<?> failure;

  public ToolingDataSenseMetadataProvider(DataSenseArtifact dataSenseArtifact, long metadataTimeout) {
    this.dataSenseArtifact = dataSenseArtifact;
    this.metadataTimeout = metadataTimeout;
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst) {
    MetadataKeysRequest request = new MetadataKeysRequest();
    request.setLocation(locationOf(componentAst));
    request.setRequestTimeout(metadataTimeout);
    return ask(() -> provider(componentAst).getMetadataKeys(request), MetadataFailure.Builder::onKeys);
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
    return toModel(ask(() -> provider(componentAst).getOperationMetadata(metadataRequest(componentAst)),
                       MetadataFailure.Builder::onComponent));
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst) {
    return toModel(ask(() -> provider(componentAst).getSourceMetadata(metadataRequest(componentAst)),
                       MetadataFailure.Builder::onComponent));
  }

  /**
   * The provider lookup runs inside the supplier, so an exception there is caught too. failing
   * tags the failure as being about keys or about a component.
   */
  private <T> MetadataResult<T> ask(Supplier<MetadataResult<T>> call, Function<MetadataFailure.Builder, MetadataFailure> failing) {
    if (failure == null) {
      try {
        return call.get();
      } catch (Exception e) {
        failure = MetadataResult.failure(new MetadataFailure[] {failing.apply(MetadataFailure.Builder.newFailure(e))});
      }
    }
    // This cast is unchecked: the stored result holds failures only, so its type parameter does
    // not matter to callers.
    return (MetadataResult<T>) failure;
  }

  private static <T> MetadataResult<T> toModel(MetadataResult<ComponentMetadataDescriptor<T>> result) {
    // A failure result returned by the provider passes through here without being stored, so only
    // thrown exceptions stop later calls.
    return result.isSuccess() ? MetadataResult.success(result.get().getModel()) : MetadataResult.failure(result.getFailures());
  }

  private MetadataProvider provider(ComponentAst componentAst) {
    return dataSenseArtifact.getMetadataProvider(componentAst.getLocation());
  }

  private MetadataRequest metadataRequest(ComponentAst componentAst) {
    MetadataRequest request = new MetadataRequest();
    request.setLocation(locationOf(componentAst));
    request.setRequestTimeout(metadataTimeout);
    return request;
  }

  private static Location locationOf(ComponentAst componentAst) {
    // The AST location is turned into its string form and parsed back into the API's Location
    // type.
    return Location.builderFromStringRepresentation(componentAst.getLocation().getLocation()).build();
  }
}
