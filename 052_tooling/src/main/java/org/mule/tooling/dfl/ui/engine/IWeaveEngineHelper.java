package org.mule.tooling.dfl.ui.engine;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Map;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.output.IDFLEngineCallback;
import org.mule.tooling.weave.engine.MimeTypeManager;
import org.mule.tooling.weave.engine.ModuleOption;

/**
 * An engine of the older DataWeave generation, contributed to the extension point {@code org.mule.tooling.dfl.ui.engine};
 * {@link WeaveEngineHelperManager} uses the first one that handles a project's runtime.
 */
public interface IWeaveEngineHelper {

  boolean handles(IMuleProject project);

  List<ModuleOption> getReaderOptions(String contentType, IMuleProject muleProject);

  List<ModuleOption> getWriterOptions(String contentType, IMuleProject muleProject);

  PreviewResultProvider validate(String dfl, IMuleProject muleProject);

  PreviewResultProvider execute(String dfl, IMuleProject muleProject);

  /**
   * The payload and each variable are maps holding "content-type" and "sample-data"; the variable maps are keyed by
   * the variable's name.
   */
  PreviewResultProvider executePreview(IMuleProject muleProject, IDFLEngineCallback callback, Optional<OutputDirective> outputDirective,
                                       String dfl, Map<String, Object> payload, Map<String, Map<String, Object>> flowVars,
                                       Map<String, Map<String, Object>> sessionVars, Map<String, Map<String, Object>> inbound,
                                       Map<String, Map<String, Object>> outbound, Map<String, Map<String, Object>> recordVars,
                                       List<String> functions);

  MimeTypeManager getMimeTypeManager(IMuleProject muleProject);
}
