/*
 * Routes each script operation (validation, execution, preview runs, mime types, reader and writer
 * options) to the first engine helper whose handles() accepts the given project. Helpers are read
 * lazily from an extension point into a static list that all calls share. Only validation results
 * are memoized, in a bounded cache keyed by the pair of script text and project. Callers drop
 * stale entries through invalidate or invalidateAll, and execute and executePreview always reach
 * the helper directly.
 */
package org.mule.tooling.dfl.ui.engine;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections.CollectionUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.output.IDFLEngineCallback;
import org.mule.tooling.utils.Pair;

public class WeaveEngineHelperManager
{
    private static final String EXTENSION_POINT_ID = "org.mule.tooling.dfl.ui.engine"; //$NON-NLS-1$

    /**
     * Filled on first use by getEngineHelpers and reloaded whenever it is still null or empty.
     */
    private static List<IWeaveEngineHelper> engineHelpers;

    /**
     * Holds at most 30 validation results; when the limit is reached, Guava evicts older, less
     * recently used pairs.
     */
    private static LoadingCache<Pair<String, IMuleProject>, PreviewResultProvider> validationCache = CacheBuilder.newBuilder()
            .maximumSize(30)
            .build(new CacheLoader<Pair<String, IMuleProject>, PreviewResultProvider>()
            {
                @Override
                public PreviewResultProvider load(Pair<String, IMuleProject> dflProjectPair) throws Exception
                {
                    IWeaveEngineHelper engineHelper = getEngineHelper(dflProjectPair.getRight());
                    PreviewResultProvider validate = engineHelper.validate(dflProjectPair.getLeft(), dflProjectPair.getRight());
                    // Guava's LoadingCache rejects a null load, so a helper that returns null is
                    // stored as an empty provider instead.
                    return validate == null ? new PreviewResultProvider() : validate;
                }
            });

    public static MimeTypeManager getMimeTypeManager()
    {
        // The default manager is kept only when the design context has no current project.
        MimeTypeManager mimeTypeManager = MimeTypeManager.buildDefault();
        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        if (muleProject != null)
        {
            IWeaveEngineHelper engineHelper = getEngineHelper(muleProject);
            mimeTypeManager = engineHelper.getMimeTypeManager(muleProject);
        }
        return mimeTypeManager;
    }

    public static PreviewResultProvider validate(String dfl, IMuleProject muleProject)
    {
        try
        {
            // A loader that throws a checked exception surfaces here as ExecutionException, and
            // Guava does not cache that failure, so the next call retries.
            return validationCache.get(new Pair<>(dfl, muleProject));
        }
        catch (ExecutionException e)
        {
            return new PreviewResultProvider();
        }
    }
    
    public static void invalidateAll()
    {
        validationCache.invalidateAll();
    }
    
    public static void invalidate(IMuleProject muleProject, String dfl)
    {
        // The key is built as (dfl, project), the same order validate uses, even though this
        // method takes its parameters the other way round.
        validationCache.invalidate(new Pair<String, IMuleProject>(dfl, muleProject));
    }

    public static PreviewResultProvider execute(String dfl, IMuleProject muleProject)
    {
        IWeaveEngineHelper engineHelper = getEngineHelper(muleProject);
        return engineHelper.execute(dfl, muleProject);
    }

    public static PreviewResultProvider executePreview(IMuleProject muleProject, IDFLEngineCallback callback, Optional<OutputDirective> outputDirective,
                                      String dfl, Map<String, Object> payload, Map<String, Map<String, Object>> flowVars,
                                      Map<String, Map<String, Object>> sessionVars, Map<String, Map<String, Object>> inbound, Map<String, Map<String, Object>> outbound, Map<String, Map<String, Object>> recordVars,
                                      List<String> functions)
    {
        IWeaveEngineHelper engineHelper = getEngineHelper(muleProject);
        return engineHelper.executePreview(muleProject, callback, outputDirective, dfl, payload, flowVars, sessionVars, inbound, outbound, recordVars, functions);
    }

    public static List<ModuleOption> getReaderOptions(IMuleProject muleProject, String contentType)
    {
        IWeaveEngineHelper engineHelper = getEngineHelper(muleProject);
        return engineHelper.getReaderOptions(contentType, muleProject);
    }

    public static List<ModuleOption> getWriterOptions(IMuleProject muleProject, String contentType)
    {
        IWeaveEngineHelper engineHelper = getEngineHelper(muleProject);
        return engineHelper.getWriterOptions(contentType, muleProject);
    }

    /**
     * Helpers are tried in the order the extension point returns them, so when several accept a
     * project the earliest one wins; if none accepts it, a RuntimeException is thrown.
     */
    private static IWeaveEngineHelper getEngineHelper(IMuleProject muleProject)
    {
        for (IWeaveEngineHelper helper : getEngineHelpers())
        {
            if (helper.handles(muleProject))
            {
                return helper;
            }
        }

        throw new RuntimeException("Couldn't find a matching WeaveEngine for the selected runtime version.");
    }

    private static List<IWeaveEngineHelper> getEngineHelpers()
    {
        // An empty result is not remembered, so each call repeats the extension lookup until at
        // least one helper is found.
        if (CollectionUtils.isEmpty(engineHelpers))
        {
            engineHelpers = CoreUtils.getExtensionPointObjects(EXTENSION_POINT_ID, IWeaveEngineHelper.class);
        }
        return engineHelpers;
    }
}
