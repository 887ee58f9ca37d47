package org.mule.tooling.dfl.ui.engine;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Map;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.output.IDFLEngineCallback;

/**
 * A DataWeave engine of the older runtimes, contributed to the extension point org.mule.tooling.dfl.ui.engine:
 * WeaveEngineHelperManager takes the first one that handles a project's runtime.
 */
public interface IWeaveEngineHelper {

  boolean handles(IMuleProject project);

  List<ModuleOption> getReaderOptions(String contentType, IMuleProject muleProject);

  List<ModuleOption> getWriterOptions(String contentType, IMuleProject muleProject);

  PreviewResultProvider validate(String dfl, IMuleProject muleProject);

  PreviewResultProvider execute(String dfl, IMuleProject muleProject);

  /**
   * Runs a script on sample inputs; each input is a map with its "content-type" and "sample-data". The callback gets
   * the result or the failure.
   */
  PreviewResultProvider executePreview(IMuleProject muleProject, IDFLEngineCallback callback,
                                       Optional<OutputDirective> outputDirective, String dfl, Map<String, Object> payload,
                                       Map<String, Map<String, Object>> flowVars, Map<String, Map<String, Object>> sessionVars,
                                       Map<String, Map<String, Object>> inbound, Map<String, Map<String, Object>> outbound,
                                       Map<String, Map<String, Object>> recordVars, List<String> functions);

  MimeTypeManager getMimeTypeManager(IMuleProject muleProject);
}
