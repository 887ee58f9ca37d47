/*
 * Defines the operations a DataWeave engine provides to the tooling: validating and running
 * scripts, running previews that report back through a callback, and reading the reader and writer
 * options for a content type. It also covers mime type lists, key-value pair parsing, module
 * lookup and cache invalidation for a project. WeaveEngineHelperManager loads implementations from
 * an extension point and forwards its static calls to the first one it finds.
 */
package org.mule.tooling.weave.engine;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;

/**
 * Base contract for weave engines
 */
public interface IWeaveEngineHelper {

  DataWeaveExecutionResponse validate(DataWeaveExecutionRequest request, IMuleProject muleProject);

  DataWeaveExecutionResponse execute(String dfl, IMuleProject muleProject);

  DataWeaveExecutionResponse executePreview(IMuleProject muleProject,
                                            IDFLEngineCallback callback,
                                            Optional<OutputDirective> outputDirective,
                                            DataWeaveExecutionRequest request);

  List<ModuleOption> getReaderOptions(String contentType);

  List<ModuleOption> getWriterOptions(String contentType);

  MimeTypeManager getMimeTypeManager();

  KeyValuePairsResult parseKeyValuePairs(String dflContent);

  /**
   * Gives empty when the engine has no module for the given base type.
   */
  Optional<WeaveModule> getModule(String baseType);

  /**
   * Invalidates the cached tooling app of the given project.
   */
  void invalidateToolingAppFor(IMuleProject muleProject);
}
