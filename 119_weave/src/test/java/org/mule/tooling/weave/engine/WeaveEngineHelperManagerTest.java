package org.mule.tooling.weave.engine;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.ToolingDataWeaveExecutionRequest;
import org.mule.tooling.client.agent.impl.DefaultAgentToolingClient;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.internal.dataweave.DefaultDataWeaveService;
import org.mule.tooling.client.internal.dataweave.LocalRunner;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.osgi.services.analytics.IAnalyticsService;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;
import org.mule.tooling.weave.internal.engine.WeaveEngineHelper;

/**
 * The facade hands each call to the helper its extension point registers; scripts run through the studio's tooling
 * client on the runtime client's DataWeave service, whose local runner is the stand-in engine. The host's pieces (the
 * extension registry, the tooling workspace and instance, the analytics service) answer as the started studio does.
 */
class WeaveEngineHelperManagerTest {

  private final IMuleProject project = mock(IMuleProject.class);
  private final List<AutoCloseable> statics = new ArrayList<>();

  @BeforeEach
  void host() {
    MockedStatic<CoreUtils> core = register(mockStatic(CoreUtils.class));
    core.when(() -> CoreUtils.getExtensionPointObjects("org.mule.tooling.weave.engine.helper", IWeaveEngineHelper.class))
        .thenReturn(List.of(new WeaveEngineHelper()));
    MuleCorePlugin.setAnalyticsService(mock(IAnalyticsService.class));

    ToolingWorkspace workspace = mock(ToolingWorkspace.class);
    register(mockStatic(ToolingWorkspace.class)).when(ToolingWorkspace::getInstance).thenReturn(workspace);
    ToolingProject toolingProject = mock(ToolingProject.class, RETURNS_DEEP_STUBS);
    when(toolingProject.getPath()).thenReturn(Path.of("app"));
    try {
      when(workspace.install(project)).thenReturn(toolingProject);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    register(mockStatic(ToolingManager.class)).when(ToolingManager::getInstance).thenReturn(mock(ToolingManager.class));

    DefaultDataWeaveService dataWeave = new DefaultDataWeaveService(new LazyValue<>(getClass().getClassLoader()),
        new LocalRunner(new LazyValue<>(getClass().getClassLoader()), new LazyValue<>(property -> Optional.empty())),
        null, null, null);
    ToolingArtifact artifact = mock(ToolingArtifact.class);
    when(artifact.dataWeaveService()).thenReturn(dataWeave);
    ToolingRuntimeClient runtimeClient = mock(ToolingRuntimeClient.class);
    when(runtimeClient.newToolingArtifact(any(URL.class), anyMap())).thenReturn(artifact);
    register(mockStatic(ToolingClientFactory.class))
        .when(() -> ToolingClientFactory.buildToolingClient(any(), any()))
        .thenReturn(new DefaultAgentToolingClient(runtimeClient));
  }

  private <T extends AutoCloseable> T register(T mock) {
    statics.add(mock);
    return mock;
  }

  @AfterEach
  void close() throws Exception {
    for (AutoCloseable mock : statics) {
      mock.close();
    }
    MuleCorePlugin.setAnalyticsService(null);
  }

  @Test
  void executesAndPreviewsThroughTheToolingClient() {
    DataWeaveExecutionResponse executed = WeaveEngineHelperManager.execute("\"hello\"", project);
    assertTrue(executed.isSuccess());
    assertEquals("\"hello\"", executed.getResult().get());

    List<String> seen = new ArrayList<>();
    IDFLEngineCallback callback = new IDFLEngineCallback() {

      public void clearWarningAndAnnotations() {}

      public void onResult(Optional<OutputDirective> outputSettings, String result) {
        seen.add("result " + result);
      }

      public void onException(Optional<OutputDirective> outputSettings, DataWeaveExecutionResponse response) {
        seen.add("error " + response.getErrors().get(0).getMessage().get());
      }

      public void showPreviewMessage(String txt) {}
    };
    TypedValueModel payload = TypedValueModel.builder()
        .withDataType(DataTypeModel.builder().withType("java.lang.String").withMediaType("application/json").build())
        .withContent("{\"name\": \"ana\"}".getBytes(UTF_8)).build();
    DataWeaveExecutionResponse previewed = WeaveEngineHelperManager.executePreview(project, callback, Optional.empty(),
        ToolingDataWeaveExecutionRequest.newExecutionRequest().withScript("output application/json\n---\npayload")
            .withPayload(payload).build());
    assertTrue(previewed.isSuccess());
    assertTrue(seen.get(0).startsWith("result ") && seen.get(0).contains("ana"), seen.get(0));

    DataWeaveExecutionResponse refused = WeaveEngineHelperManager.executePreview(project, callback, Optional.empty(),
        ToolingDataWeaveExecutionRequest.newExecutionRequest().withScript("payload ++ 1").build());
    assertFalse(refused.isSuccess());
    assertTrue(seen.get(1).startsWith("error "), seen.get(1));
  }

  @Test
  void dataFormatsGiveTheirMimeTypesAndOptions() {
    assertEquals("json", DataFormatManagerHelper.getDataFormatByMimeType("application/json; charset=UTF-8").get().name());
    assertEquals("csv", DataFormatManagerHelper.getDataFormatByMimeType("CSV").get().name());
    assertEquals("xml", DataFormatManagerHelper.getDataFormatByExtension(".xml").get().name());
    assertFalse(DataFormatManagerHelper.getDataFormatByMimeType("application/unknown").isPresent());
    assertEquals("Json", DataFormatManagerHelper.getMetadataFormats().get(0).getLabel().get());

    ModuleOption header = WeaveEngineHelperManager.getReaderOptions("text/csv").stream()
        .filter(option -> option.getName().equals("header")).findFirst().get();
    assertTrue(header.isBoolean());
    assertEquals(Boolean.TRUE, header.getDefaultValue());
    assertTrue(WeaveEngineHelperManager.getWriterOptions("application/unknown").isEmpty());

    List<String> mimeTypes = WeaveEngineHelperManager.getMimeTypeManager().getMimeTypes();
    assertEquals(mimeTypes.stream().distinct().sorted().toList(), mimeTypes);
    assertTrue(mimeTypes.containsAll(List.of("application/csv", "text/plain", "image/png")));
  }

  /** The facade asks the helper only with a project open in the editor (the started studio's design context). */
  @Test
  void parsesKeyValuePairsInOrderOrTellsWhereTheScriptBreaks() {
    IWeaveEngineHelper helper = new WeaveEngineHelper();
    KeyValuePairsResult pairs = helper.parseKeyValuePairs("{b: \"x\", 'a c': 1, (key): null, b: vars}");
    assertTrue(pairs.isSuccess());
    assertEquals(Map.of("b", "vars", "'a c'", "1", "key", "null"), pairs.getKeyValuePairs().get());
    assertEquals(List.of("b", "'a c'", "key"), List.copyOf(pairs.getKeyValuePairs().get().keySet()));

    KeyValuePairsResult broken = helper.parseKeyValuePairs("{a: 1,\n b: 2 +}");
    assertFalse(broken.isSuccess());
    assertEquals(Optional.of(2), broken.getErrors().get(0).getStartLine());
    assertEquals(Optional.of(13), broken.getErrors().get(0).getStartIndex());
  }
}
