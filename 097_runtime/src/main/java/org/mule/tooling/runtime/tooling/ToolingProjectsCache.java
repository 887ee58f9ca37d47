/*
 * Keeps one expanded copy of each project's packaged Mule application per editing scope, for
 * Mule's tooling APIs to run against. runWithToolingArtifact hands a caller the cached folder if
 * it still exists on disk. If it doesn't, packageAndExpand exports the project, trying offline and
 * then online, and unzips the archive under the cache root by scope and project name; the folder
 * is then stored under a project/scope key. The public methods are synchronized on the instance
 * and share the key-to-folder map, though packageAndExpand is not. The constructor empties the
 * cache root and marks it for deletion on JVM exit.
 */
package org.mule.tooling.runtime.tooling;

import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.IExportPackageManager;
import org.mule.tooling.core.packageManager.MuleExportStatus;
import org.mule.tooling.maven.export.MavenExportManager;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.utils.lang.CallableWithArgument;

public class ToolingProjectsCache {

    /**
     * MessageFormat pattern: the doubled quote prints as one apostrophe and {0} receives the
     * project name.
     */
    private static final String PACKAGE_FAILED_MESSAGE = "Cannot package application \"{0}\" for interacting with Mule''s tooling APIs"; //$NON-NLS-1$
    private final Path toolingAppsCachePath;
    private final IExportPackageManager exportPackageManager;

    /**
     * Key is the project plus scope, value is the expanded folder; it is read and changed only
     * inside synchronized methods or the private remove they call.
     */
    private final Map<ToolingProjectCacheKey, File> cache = new HashMap<>();

    public ToolingProjectsCache(Path toolingAppsCachePath, IExportPackageManager exportPackageManager) {
        this.toolingAppsCachePath = toolingAppsCachePath;
        this.exportPackageManager = exportPackageManager;
        // Old folders from an earlier run are removed, so the empty map and the disk agree;
        // deleteOnExit only succeeds if the directory is empty at exit.
        clean();
        toolingAppsCachePath.toFile().deleteOnExit();
    }

    public synchronized void remove(IProject project, Set<EditingScope> scopes) {
        // Matching keys are collected into a list first, because removing from the map while
        // streaming its key set would throw ConcurrentModificationException.
        List<ToolingProjectCacheKey> keysToRemove = cache.keySet().stream()
                .filter(key -> key.getMuleProject().getProject().equals(project) && scopes.contains(key.getScope())).collect(Collectors.toList());
        keysToRemove.forEach(this::remove);
    }

    /**
     * A key with no entry does nothing; otherwise the entry and its folder are both dropped.
     */
    private void remove(ToolingProjectCacheKey key)   {
        File projectCacheFolder = cache.remove(key);
        if (projectCacheFolder != null) {
            ToolingWorkspace.log("Removing cached tooling project " + key.getMuleProject());

            FileUtils.deleteQuietly(projectCacheFolder);
        }
    }

    public synchronized Collection<IMuleProject> getCachedProjects() {
        // A project cached under two scopes appears twice in the returned list.
        return cache.keySet().stream().map(ToolingProjectCacheKey::getMuleProject).collect(Collectors.toList());
    }

    /**
     * Never packages: the callable runs once for each scope that already has an entry, and the
     * folder's existence on disk is not checked here.
     */
    public synchronized void runWithToolingArtifactIfPresent(IMuleProject muleProject, Set<EditingScope> scopes, CallableWithArgument<File, Void, CoreException> callableWithArgument) throws CoreException {
        for (EditingScope scope : scopes) {
            ToolingProjectCacheKey key = ToolingProjectCacheKey.create(muleProject, scope);
            if (cache.containsKey(key)) {
                File file = cache.get(key);
                callableWithArgument.call(file);
            }
        }
    }

    public synchronized <T> T runWithToolingArtifact(IMuleProject muleProject, EditingScope scope, CallableWithArgument<File, T, CoreException> callable) throws CoreException {
        // Defaults to light-weight packaging.
        return runWithToolingArtifact(muleProject, scope, callable, true);
    }

    public synchronized <T> T runWithToolingArtifact(IMuleProject muleProject, EditingScope scope, CallableWithArgument<File, T, CoreException> callable, boolean asLightWeight) throws CoreException {
        //if there's no cached app, generate and save it
        File cachedAppFolder = null;
        ToolingProjectCacheKey key = ToolingProjectCacheKey.create(muleProject, scope);
        cachedAppFolder = cache.get(key);
        // An entry whose folder was deleted from disk falls to the else branch, is repackaged, and
        // the map entry is overwritten.
        if (cachedAppFolder != null && cachedAppFolder.exists()) {
            ToolingWorkspace.log("Using cached tooling app for project " + muleProject);

            try {
                // Even on a cache hit, the project's domain is installed if necessary; failures
                // are wrapped in a CoreException naming the project label.
                MavenExportManager.installDomainProjectIfNecessary(muleProject, new PipedOutputStream());
            } catch (MavenExecutionException | InterruptedException e) {
                throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.runtime", "There was a problem installing the domain associated with project " + muleProject.getLabel(), e));
            }
       } else {
            cachedAppFolder = packageAndExpand(muleProject, scope, asLightWeight);
            if (cachedAppFolder == null) {
                throw new CoreException(getFailureStatus(muleProject));
            }
            cache.put(key, cachedAppFolder);
        }
        // The callable runs while this instance's lock is held, so other cache calls wait until it
        // returns.
        return callable.call(cachedAppFolder);
    }

    /**
     * Returns the cache root resolved by scope name, then project name. For example, scope "x" and
     * project "p" give root/x/p. Export or unzip failures surface as RuntimeException.
     */
    public File packageAndExpand(IMuleProject muleProject, EditingScope scope, boolean asLightWeight) {
        MuleExportStatus exportStatus = null;
        File cachedAppFolder = null;
        File exportFile = null;

        try {
            ToolingWorkspace.log("Packaging app to use in tooling workspace: " + muleProject);
            DefaultPackagingRequest offlinePackagingRequest = getOfflinePackagingRequest(muleProject, scope, asLightWeight);
            // Offline first, so a build that resolves from the local Maven repository avoids the
            // network; the online request is sent only if that status is not ok.
            exportStatus = exportPackageManager.export(offlinePackagingRequest, null);
            if (!exportStatus.isOk()) {
                DefaultPackagingRequest onlinePackagingRequest = getOnlinePackagingRequest(muleProject, scope, asLightWeight);
                exportStatus = exportPackageManager.export(onlinePackagingRequest, null);
            }

            //if the export still failed, fail with its error message
            if (!exportStatus.isOk()) {
                throw new RuntimeException(exportStatus.getErrorMessage());
            }
            //expand the exported archive in a proper Project folder
            exportFile = exportStatus.getExportedProject().get();
            final Path projectCachePath = toolingAppsCachePath.resolve(scope.getName()).resolve(muleProject.getName());
            try {
                MuleResourceUtils.unzip(Paths.get(exportFile.getAbsolutePath()), projectCachePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            cachedAppFolder = projectCachePath.toFile();
            return cachedAppFolder;
        } finally {
            //Mark the expanded folder for deletion on exit and drop the exported archive
            Optional.ofNullable(cachedAppFolder).ifPresent(ToolingWorkspace::deleteOnExit);

            FileUtils.deleteQuietly(exportFile);
        }
    }

  protected DefaultPackagingRequest getOnlinePackagingRequest(IMuleProject muleProject, EditingScope scope, boolean asLightWeight) {

        return getPackagingRequestBuilder(muleProject, scope, asLightWeight)
                .build();
    }

    protected DefaultPackagingRequest getOfflinePackagingRequest(IMuleProject muleProject, EditingScope scope, boolean asLightWeight) {
        // Identical to the online request except for the offline Maven option.
        return getPackagingRequestBuilder(muleProject, scope, asLightWeight)
                .withOption("maven.export.offline", true)
                .build();
    }

    private DefaultPackagingRequest.Builder getPackagingRequestBuilder(IMuleProject muleProject, EditingScope scope, boolean asLightWeight) {
        // Every request skips the Maven version check, snapshot updates, validation, all tests and
        // AST generation.
        DefaultPackagingRequest.Builder builder = new DefaultPackagingRequest.Builder(muleProject)
                .checkMavenVersion(false)
                .withOption("maven.export.snapshots_update", false)
                .withOption("maven.export.skip_validation", true)
                .withOption("maven.export.skip_all_tests", true)
                .withOption("maven.export.skip_ast", true)
                ;
        if (asLightWeight) {
            builder.asLightWeight();
        }

        // TEST is checked first, so a scope belonging to both gets only the test-jar option; a
        // scope in neither gets neither option.
        if (scope.belongsTo(EditingScope.TEST)) {
            builder = builder.withOption("export.test_jar", true);
        } else if (scope.belongsTo(EditingScope.APP)) {
            builder = builder.useLocalRepo();
        }
        return builder;
    }

    private void clean() {
        // Errors are logged rather than thrown, so construction still completes with an empty map.
        try {
            if (toolingAppsCachePath.toFile().exists()) {
                FileUtils.cleanDirectory(toolingAppsCachePath.toFile());
            }
        } catch (IOException e) {
            MuleCorePlugin.logError("Error cleaning tooling workspace area", e);
        }

    }

    public static Status getFailureStatus(IMuleProject muleProject) {
        // The exception is created only to carry the current stack trace into the status.
        Throwable exception = new IllegalStateException().fillInStackTrace();
        return getFailureStatus(muleProject, exception);
    }

    static Status getFailureStatus(IMuleProject muleProject, Throwable exception) {
        return new Status(IStatus.ERROR, "org.mule.tooling.runtime", MessageFormat.format(PACKAGE_FAILED_MESSAGE, muleProject.getName()), exception);
    }

    /**
     * Map key comparing project and scope by equals; either may be null, and hashCode and equals
     * treat null consistently.
     */
    private static class ToolingProjectCacheKey  {
        private final IMuleProject muleProject;
        private final EditingScope scope;


        public static ToolingProjectCacheKey create(IMuleProject muleProject, EditingScope scope) {
            return new ToolingProjectCacheKey(muleProject, scope);
        }

        public EditingScope getScope() {
            return scope;
        }



        private ToolingProjectCacheKey(IMuleProject muleProject, EditingScope scope) {
            this.muleProject = muleProject;
            this.scope = scope;
        }

        public IMuleProject getMuleProject() {
            return muleProject;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-multiplier combination, so equal keys hash equally.
            result = prime * result + ((muleProject == null) ? 0 : muleProject.hashCode());
            result = prime * result + ((scope == null) ? 0 : scope.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ToolingProjectCacheKey other = (ToolingProjectCacheKey) obj;
            if (muleProject == null) {
                if (other.muleProject != null)
                    return false;
            } else if (!muleProject.equals(other.muleProject))
                return false;
            if (scope == null) {
                if (other.scope != null)
                    return false;
            } else if (!scope.equals(other.scope))
                return false;
            return true;
        }

    }
}
