package org.mule.tooling.dfl.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.google.common.base.Optional;
import com.garletia.weave.engine.exception.ExecutionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.output.IDFLEngineCallback;

/**
 * The 3.7.1 engine helper validates and previews scripts with the older engine; the project's class path runner (the
 * host's) runs the call as it is.
 */
class WeaveEngineHelper371Test {

  private final IMuleProject project = mock(IMuleProject.class);

  @Test
  void previewsOnTheSampleInputsAndPlacesWhatTheEngineRefuses() throws Exception {
    try (MockedStatic<MuleClassLoaderUtils> classPath = mockStatic(MuleClassLoaderUtils.class)) {
      classPath.when(() -> MuleClassLoaderUtils.runWithFullClassPath(any(), any(), any()))
          .thenAnswer(call -> ((Callable<?>) call.getArgument(0)).call());
      WeaveEngineHelper371 helper = new WeaveEngineHelper371();
      List<Object> seen = new ArrayList<>();
      IDFLEngineCallback callback = new IDFLEngineCallback() {

        public void clearWarningAndAnnotations() {}

        public void onResult(Optional<OutputDirective> outputDirective, Object result) {
          seen.add(result);
        }

        public void onException(Optional<OutputDirective> outputDirective, PreviewResultProvider provider) {
          seen.add(provider);
        }

        public void showEmptyMessage() {}

        public void showEmptyPreviewLink(List<String> articleLinks) {}
      };
      Map<String, Object> order = Map.of("content-type", "application/json", "sample-data", "{\"id\": 7}");
      helper.executePreview(project, callback, Optional.absent(), "%dw 1.0\n%output application/json\n---\nflowVars.order",
                            Map.of("content-type", "text/plain", "sample-data", "hi"), Map.of("order", order), Map.of(),
                            Map.of(), Map.of(), Map.of(), List.of());
      assertEquals(List.of("{\"id\": 7}"), seen);

      helper.executePreview(project, callback, Optional.absent(), "%dw 1.0\n---\npayload map $", Map.of("content-type",
          "text/plain", "sample-data", "hi"), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), List.of());
      assertTrue(seen.get(1) instanceof PreviewResultProvider);

      ExecutionException refused = assertThrows(ExecutionException.class,
          () -> com.garletia.weave.engine.Engine.apply("%dw 1.0\n---\n  payload map $"));
      assertEquals("The stand-in engine runs only null, literals and inputs, not: payload map $ : (3,3)\n"
          + "-".repeat(refused.getMessage().length()) + "\n  payload map $\n  ^", WeaveEngineHelper371.getExceptionMessage(refused));
    }
  }
}
