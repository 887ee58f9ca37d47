/*
 * Gives static access to the registered DataWeave engine helpers. Each public method fetches the
 * first helper that the extension point lookup returns and delegates the call to it. The helper
 * list is kept in a static field and loaded lazily on first use. Calls fail with
 * IllegalStateException when no helper is registered.
 */
package org.mule.tooling.weave.engine;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;

public class WeaveEngineHelperManager {

    private static final String EXTENSION_POINT_ID = "org.mule.tooling.weave.engine.helper";
    /**
     * This stays null until the first lookup. It is loaded again whenever it is still null or
     * empty.
     */
    private static List<IWeaveEngineHelper> engineHelpers;

    public static MimeTypeManager getMimeTypeManager() {
        final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
        return engineHelper.getMimeTypeManager();
    }

    /**
     * The design context project is only checked for null here and is not passed on. With no
     * current project, the method returns null without calling the engine.
     */
    public static KeyValuePairsResult parseKeyValuePairs(final String dflContent) {
        final IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        if (muleProject != null) {
            final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
            return engineHelper.parseKeyValuePairs(dflContent);
        }
        return null;
    }

    // Parameter muleProject is not used
    public static Optional<WeaveModule> getModule(String baseType, IMuleProject muleProject) {
        final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
        return engineHelper.getModule(baseType);
    }

    public static DataWeaveExecutionResponse execute(final String dfl, final IMuleProject muleProject) {
         final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
         return engineHelper.execute(dfl, muleProject);
    }


    public static DataWeaveExecutionResponse executePreview(final IMuleProject muleProject,
                                                             final IDFLEngineCallback callback,
                                                             final Optional<OutputDirective> outputDirective,
                                                             final DataWeaveExecutionRequest request) {

        final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
        return engineHelper.executePreview(muleProject, callback, outputDirective, request);
    }


    public static List<ModuleOption> getReaderOptions(final String contentType) {

         final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
          return engineHelper.getReaderOptions(contentType);
    }

    public static List<ModuleOption> getWriterOptions(final String contentType) {

        final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
         return engineHelper.getWriterOptions(contentType);
    }


    /**
     * Always gets the first registered engine. Throws an exception if no engines are registered.
     */
    private static IWeaveEngineHelper getDefaultEngineHelper() {
        final List<IWeaveEngineHelper> engineHelpers = getEngineHelpers();
        if (engineHelpers.isEmpty())
            throw new IllegalStateException("No IWeaveEngineHelper registered");
        return getEngineHelpers().get(0);
    }

    private static List<IWeaveEngineHelper> getEngineHelpers() {
        // A non-empty list is kept for later calls. An empty result leaves the check true, so each
        // later call runs the extension point lookup again.
        if (CollectionUtils.isEmpty(engineHelpers)) {
            engineHelpers = CoreUtils.getExtensionPointObjects(EXTENSION_POINT_ID, IWeaveEngineHelper.class);
        }
        return engineHelpers;
    }

    /**
     * Invalidates the cached tooling app of the given project.
     */
    public static void invalidateToolingAppFor(IMuleProject muleProject) {

        final IWeaveEngineHelper engineHelper = getDefaultEngineHelper();
        engineHelper.invalidateToolingAppFor(muleProject);
    }

}
