package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest;
import org.mule.tooling.client.api.el.ValidationResult;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * A tooling artifact made in the tooling class loader, seen through the API: its id and configuration cross serialized,
 * its parent is wrapped the same way, and disposing it disposes the artifact there.
 */
public class ToolingArtifactWrapper implements ToolingArtifact {

  private final Dispatcher dispatcher;
  private final Serializer serializer;

  public ToolingArtifactWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public String getId() {
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("id"));
  }

  @Override
  public Optional<ToolingArtifact> getParent() {
    return ((Optional<?>) dispatcher.dispatchRemoteMethod("getParent"))
        .map(parent -> new ToolingArtifactWrapper(dispatcher.newReflectionInvoker(parent), serializer));
  }

  @Override
  public ArtifactAst getArtifactAst() {
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("getArtifactAst"));
  }

  /** The artifact's DataWeave service there: each request crosses serialized, and its answer back. */
  @Override
  public DataWeaveService dataWeaveService() {
    Dispatcher service = dispatcher.newReflectionInvoker(dispatcher.dispatchRemoteMethod("dataWeaveService"));
    return new DataWeaveService() {

      @Override
      public DataWeavePreviewResponse execute(DataWeavePreviewRequest request) {
        return remote("execute", DataWeavePreviewRequest.class, request);
      }

      @Override
      public ValidationResult validate(DataWeaveValidationRequest request) {
        return remote("validate", DataWeaveValidationRequest.class, request);
      }

      @Override
      public List<DataWeaveModuleOption> getReaderOptions(String contentType) {
        return remote("getReaderOptions", String.class, contentType);
      }

      @Override
      public List<DataWeaveModuleOption> getWriterOptions(String contentType) {
        return remote("getWriterOptions", String.class, contentType);
      }

      private <T> T remote(String method, Class<?> type, Object argument) {
        return serializer.deserialize((String) service.dispatchRemoteMethod(method, List.of(type), List.of(serializer.serialize(argument))));
      }
    };
  }

  @Override
  public void dispose() {
    dispatcher.dispatchRemoteMethod("dispose");
  }
}
