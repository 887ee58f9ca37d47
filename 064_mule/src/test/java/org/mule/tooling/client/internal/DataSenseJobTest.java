/*
 * Drives DefaultDataSenseService over a mocked artifact whose AST holds one flow with one
 * operation at flow/processors/0. The metadata cache is mocked to run the loader it is given on
 * every lookup, so each resolution reaches the mocked runtime provider. In the first run the
 * runtime succeeds, and the operation's output type must come back as the payload type of the
 * element's output event, with no notifications. In the second run the runtime is restubbed to
 * fail, and the failure's message must be reported at the operation's location.
 */
package org.mule.tooling.client.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.tooling.client.api.datasense.ApplicationResolutionScope;
import org.mule.tooling.client.api.datasense.DataSenseElementInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.internal.application.Artifact;
import org.mule.tooling.client.internal.application.ToolingApplicationModel;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * DataSense of an application: the service asks the metadata of the flow's operation (through the artifact's metadata
 * cache) of the runtime, propagates its output along the flow, and reports what failed.
 */
class DataSenseJobTest {

  /**
   * Shared by the test and dataSenseArtifact: the test stubs its answer before each run, and the
   * artifact hands it to the service.
   */
  private final MetadataProvider runtime = mock(MetadataProvider.class);
  /**
   * Both the AST component and the runtime's success descriptor return this model, so its output
   * is the type that gets propagated.
   */
  private final OperationModel operationModel = mock(OperationModel.class);

  @Test
  void theOperationsOutputIsPropagatedAndAFailureIsReported(@TempDir File appFolder) throws Exception {
    // A mock type, compared by identity further down.
    MetadataType output = mock(MetadataType.class);
    OutputModel outputModel = mock(OutputModel.class);
    when(outputModel.getType()).thenReturn(output);
    when(operationModel.getOutput()).thenReturn(outputModel);
    DefaultDataSenseService service = new DefaultDataSenseService(dataSenseArtifact(appFolder), mock(Serializer.class));
    DataSenseRequest request = new DataSenseRequest();
    // The same request, with application scope and 1000 as its metadata timeout, is used for both
    // runs.
    request.setDataSenseResolutionScope(new ApplicationResolutionScope());
    request.setMetadataTimeout(1000);

    // First run: the runtime answers with a descriptor of the same operation model that the AST
    // component returns.
    when(runtime.getOperationMetadata(any())).thenReturn(MetadataResult.success(new ComponentMetadataDescriptor<>(operationModel)));
    DataSenseInfo info = service.resolveDataSense(request).get();
    // Picks the element whose key renders as flow/processors/0 from the map keyed by component
    // path.
    DataSenseElementInfo operation = info.getComponentInfoByComponentPath().get().entrySet().stream()
        .filter(entry -> entry.getKey().toString().equals("flow/processors/0")).findFirst().get().getValue();
    // The output is an event type, and its message's payload type must be the very mock that the
    // operation model's output returned.
    assertSame(output, ((MuleEventMetadataType) operation.getOutput().get()).getMessageType().getPayloadType().get());
    assertTrue(info.getDataSenseNotifications().isEmpty());

    // Second run with the same service and request: the runtime now returns a single failure on
    // the component.
    when(runtime.getOperationMetadata(any()))
        .thenReturn(MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure().withMessage("Connection refused")
            .onComponent()}));
    info = service.resolveDataSense(request).get();
    // The first notification carries the failure's message and the location of the operation that
    // failed.
    assertEquals("Connection refused", info.getDataSenseNotifications().get(0).getMessage().getMessage());
    assertEquals("flow/processors/0", info.getDataSenseNotifications().get(0).getComponentLocation().get().getLocation());
  }

  private DataSenseArtifact dataSenseArtifact(File appFolder) {
    // Only the location is stubbed on the mocked components. The operation also returns its
    // operation model and no source model.
    ComponentAst operation = component("flow/processors/0");
    when(operation.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operation.getModel(SourceModel.class)).thenReturn(Optional.empty());
    ComponentAst flow = component("flow");
    // The flow's component id is flow, the first segment of the operation's location.
    when(flow.getComponentId()).thenReturn(Optional.of("flow"));
    // thenAnswer builds a new stream on each call, because a stream can be consumed only once and
    // the AST is walked on each run.
    when(flow.directChildrenStream()).thenAnswer(invocation -> Stream.of(operation));
    ArtifactAst ast = mock(ArtifactAst.class);
    when(ast.topLevelComponentsStream()).thenAnswer(invocation -> Stream.of(flow));

    // The test's own class loader, behind the tooling class loader wrapper.
    ToolingArtifactClassLoader classLoader = mock(ToolingArtifactClassLoader.class);
    when(classLoader.getClassLoader()).thenReturn(getClass().getClassLoader());
    Artifact artifact = mock(Artifact.class);
    when(artifact.getArtifactClassLoader()).thenReturn(classLoader);
    when(artifact.getRootArtifactFile()).thenReturn(appFolder);
    when(artifact.getExtensionModels()).thenReturn(Collections.emptyList());
    // The application model wraps only the mocked AST and the test's class loader; the other
    // arguments are null.
    when(artifact.getApplicationModel()).thenReturn(new ToolingApplicationModel(null, ast, null, getClass().getClassLoader()));

    // the metadata cache of a fresh artifact holds nothing: each lookup asks the runtime
    MetadataCache cache = mock(MetadataCache.class);
    // Every lookup runs the loader passed as the second argument. Nothing is kept between the two
    // runs, so the second run sees the restubbed runtime.
    when(cache.getOperationMetadata(any(), any())).thenAnswer(invocation -> ((Callable<?>) invocation.getArgument(1)).call());
    // LazyValue creates the cache only on first use. The rest of the arguments are an empty map
    // and nulls.
    return new DataSenseArtifact(artifact, new LazyValue<>(() -> cache), runtime, Collections.emptyMap(), null, null, null);
  }

  /**
   * Builds a mocked component whose location renders as the given string; nothing else is stubbed.
   */
  private static ComponentAst component(String location) {
    ComponentLocation componentLocation = mock(ComponentLocation.class);
    when(componentLocation.getLocation()).thenReturn(location);
    ComponentAst component = mock(ComponentAst.class);
    when(component.getLocation()).thenReturn(componentLocation);
    return component;
  }
}
