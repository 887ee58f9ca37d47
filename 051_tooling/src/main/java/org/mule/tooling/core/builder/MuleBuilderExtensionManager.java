/*
 * Runs the build contributions registered under the "org.mule.tooling.core.builder" extension
 * point during clean, full and incremental builds of a project. One shared manager loads the
 * provider list on first use and reuses it for every later build. Each method walks the providers
 * in order and asks each one for the delegate or visitor of its phase, skipping providers that
 * return null. Every provider call runs inside SafeRunner, so an exception from one contribution
 * is logged and the remaining providers still run.
 */
package org.mule.tooling.core.builder;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * This class collects all the {@link MuleBuilderExtensionProvider} contributed through the org.mule.tooling.core.builder
 * extension point and manages their execution
 */
public class MuleBuilderExtensionManager {

    /**
     * Created lazily by getInstance on the first request and returned on every later call.
     */
    private static MuleBuilderExtensionManager INSTANCE;

    /**
     * Null until the first build call; once loaded it is never reassigned, so contributions
     * registered after that are not seen.
     */
    private List<MuleBuilderExtensionProvider> builderExtensions;

    public static MuleBuilderExtensionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MuleBuilderExtensionManager();
        }
        return INSTANCE;
    }

    public void cleanWithExtensions(final IProject project) {
        List<MuleBuilderExtensionProvider> builderExtensions = getBuilderExtensions();

        for (final MuleBuilderExtensionProvider builderExtensionProvider : builderExtensions) {
            SafeRunner.run(new ISafeRunnable() {

                @Override
                public void run() throws Exception {
                    ICleanerDelegate cleanerDelegate = builderExtensionProvider.getCleanerDelegate();
                    if (cleanerDelegate != null) {
                        // The cleaner receives the whole project, not single resources.
                        cleanerDelegate.clean(project);
                    }
                }

                public void handleException(Throwable exception) {
                    MuleCorePlugin.logError("Error while executing Mule builder cleaner delegate, skipping extension",
                                            exception);
                }
            });

        }
    }

    public void fullBuildWithExtensions(final IResource resource) {
        List<MuleBuilderExtensionProvider> builderExtensions = getBuilderExtensions();
        for (final MuleBuilderExtensionProvider builderExtensionProvider : builderExtensions) {
            SafeRunner.run(new ISafeRunnable() {

                @Override
                public void run() throws Exception {
                    IResourceVisitor resourceVisitor = builderExtensionProvider.getResourceVisitor();
                    if (resourceVisitor != null) {
                        // Eclipse walks the resource and its descendants, going deeper while the
                        // visitor returns true.
                        resource.accept(resourceVisitor);
                    }
                }

                public void handleException(Throwable exception) {
                    MuleCorePlugin.logError("Error while executing Mule builder extension full build visitor, skipping extension",
                                            exception);
                }
            });

        }

    }

    public void incrementalBuildWithExtensions(final IResourceDelta deltaResource) {
        List<MuleBuilderExtensionProvider> builderExtensions = getBuilderExtensions();

        for (final MuleBuilderExtensionProvider builderExtensionProvider : builderExtensions) {
            SafeRunner.run(new ISafeRunnable() {

                @Override
                public void run() throws Exception {
                    IResourceDeltaVisitor resourceDeltaVisitor = builderExtensionProvider.getResourceDeltaVisitor();
                    if (resourceDeltaVisitor != null) {
                        // Only the resources recorded as changed in the delta are visited.
                        deltaResource.accept(resourceDeltaVisitor);
                    }
                }

                public void handleException(Throwable exception) {
                    MuleCorePlugin.logError("Error while executing Mule builder extension incremental build visitor, skipping extension",
                                            exception);
                }
            });
        }
    }

    /**
     * Loads the providers through CoreUtils on the first call and caches the list in the field for
     * all three build phases.
     */
    private List<MuleBuilderExtensionProvider> getBuilderExtensions() {
        if (builderExtensions == null) {
            builderExtensions = CoreUtils.getExtensionPointObjects("org.mule.tooling.core.builder",
                                                                   MuleBuilderExtensionProvider.class);
        }
        return builderExtensions;
    }
}
