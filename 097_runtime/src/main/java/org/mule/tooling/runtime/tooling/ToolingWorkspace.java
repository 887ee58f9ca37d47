/*
 * Keeps a private, per-session folder under the Eclipse workspace where Mule projects are copied
 * so that tooling services work on a snapshot instead of the live project. install and
 * heavyweightInstall get a prepared artifact folder from ToolingProjectsCache, copy it into a
 * fresh uniquely named subfolder, and return a ToolingProject bound to it. A map from each copied
 * folder to its source project lets callers find the origin of a tooling folder. The instance
 * listens on the event bus: file events are handled one at a time on a single background thread,
 * which either patches the cached artifact in place or evicts it. Closing a project evicts every
 * cache entry and folder mapping for it.
 */
package org.mule.tooling.runtime.tooling;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.packageManager.IExportPackageManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.core.utils.ProjectUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.lang.CallableWithArgument;

/**
 * The tooling workspace is a local folder to workspace projects where real resources exists where tooling services
 * operates over. This e.g. generates new paths to Tooling projects pointing to the workspace projects location.
 * 
 */
public class ToolingWorkspace
    implements IMuleProjectEventListener, FileChangedEventListener
{

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property equals
     * "true", ignoring case, so log() output is off by default.
     */
    private static boolean TOOLING_WORKSPACE_LOG = Boolean.getBoolean("tooling.workspace.log");
    /**
     * Shared, never-changing set of the two root scopes; getScopesToUpdate returns this same
     * instance, so callers must not modify it.
     */
    private static final Set<EditingScope> ALL_SCOPES = new HashSet<>();
    /**
     * Matched as substrings anywhere in a zip entry name, so "META-INF/MANIFEST.MF" and
     * "conf/log4j2.xml" are both excluded.
     */
    private static final String[] EXCLUSIONS_FOR_DEPENDENCY_RESOURCES = {"META-INF", "log4j2.xml", "application-types.xml"};
    
    static
    {
        ALL_SCOPES.add(EditingScope.APP);
        ALL_SCOPES.add(EditingScope.TEST);
    }

    /**
     * Holder class: the JVM runs createDefault only on the first access to Singleton.instance, so
     * the default workspace is built lazily and exactly once.
     */
    private static class Singleton
    {
        private static final String TOOLING_WORKSPACE_FOLDER = ".tooling";
        private static final String APPS_CACHE_FOLDER = ".tooling-apps-cache";
        private static final ToolingWorkspace instance = createDefault();

        private static ToolingWorkspace createDefault()
        {
            // Both folders are resolved against the Eclipse workspace root, giving
            // <root>/.tooling-apps-cache for the artifact cache and <root>/.tooling for
            // per-install copies.
            final Path workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
            final Path appsCachePath = workspacePath.resolve(APPS_CACHE_FOLDER);
            // Logged unconditionally at INFO, unlike the messages gated by log().
            MuleCorePlugin.getLog().log(
                new Status(IStatus.INFO, "org.mule.tooling.core", "Tooling workspace is "
                    + appsCachePath.toAbsolutePath().toString()));
            ToolingProjectsCache cache = new ToolingProjectsCache(appsCachePath, IExportPackageManager.get());
            final Path toolingWorkspacePath = workspacePath.resolve(TOOLING_WORKSPACE_FOLDER);
            toolingWorkspacePath.toFile().deleteOnExit();
            return new ToolingWorkspace(toolingWorkspacePath, cache, MuleCorePlugin.getEventBus());
        }
    }

    /**
     * Prefers an instance registered in the Studio context; only when that lookup yields null is
     * the lazily built default used.
     */
    public static ToolingWorkspace getInstance()
    {
        final ToolingWorkspace fromStudioContext = EclipseContextHelper.getFromStudioContext(ToolingWorkspace.class);
        return Optional.ofNullable(fromStudioContext).orElseGet(() -> Singleton.instance);
    }

    private final Path toolingWorkspacePath;
    private final ToolingProjectsCache toolingProjectsCache;
    /**
     * Maps each copied tooling folder to the project it came from; a concurrent map because
     * install runs on caller threads while evictions can run on the synchronizer thread.
     */
    private final Map<File, IMuleProject> toolingProjectFoldersCache;
    private final EventBusHelper eventBusHelper;

    /**
     * Single daemon thread, so file events are applied in arrival order and the thread never keeps
     * the JVM from exiting.
     */
    private ExecutorService executorService;

    public ToolingWorkspace(Path toolingWorkspacePath, ToolingProjectsCache toolingProjectsCache, EventBus eventBus)
    {
        this.toolingWorkspacePath = toolingWorkspacePath;
        this.toolingProjectsCache = toolingProjectsCache;
        this.toolingProjectFoldersCache = new ConcurrentHashMap<>();
        // Empties leftovers from an earlier session before any listener is registered, so no event
        // can touch the folder while it is being cleaned.
        this.clean();
        this.eventBusHelper = new EventBusHelper();
        eventBusHelper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, this);
        eventBusHelper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, this);
        this.executorService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setNameFormat("ToolingWorkspace synchronizer").setDaemon(true).build());
    }

    /**
     * Unregisters from the bus first so no new events arrive, then clears the folder map; shutdown
     * still lets already queued file events run. Use awaitTermination afterwards to wait for them.
     */
    public void dispose()
    {
        eventBusHelper.unregister();
        this.toolingProjectFoldersCache.clear();
        this.executorService.shutdown();
    }

    public Optional<IMuleProject> getMuleProjectFromToolingFolder(File toolingArtifact)
    {
        return Optional.ofNullable(toolingProjectFoldersCache.get(toolingArtifact));
    }

    /**
     * Copies the project's artifact folder and, when enabled for the project, the resources of its
     * dependencies into a new folder, registers that folder in the map, and returns a
     * ToolingProject whose callback removes the entry again. An IOException during copying is
     * wrapped in a CoreException carrying the cache's failure status.
     */
    public ToolingProject install(final IMuleProject muleProject) throws IOException, CoreException
    {
        final EditingScope scope = getScope();
        final ToolingProject toolingProject = toolingProjectsCache.runWithToolingArtifact(muleProject, scope,
            toolingArtifactFile -> {
                // The name is the project name followed directly by a random UUID, e.g. "myapp"
                // becomes "myapp3f2c…", so repeated or concurrent installs of one project never
                // share a folder.
                final Path toolingProjectPath = toolingWorkspacePath.resolve(muleProject.getName() + UUID.randomUUID().toString());
                Optional.ofNullable(toolingProjectPath).ifPresent(p -> deleteOnExit(p.toFile()));

                try
                {
                    long start = System.currentTimeMillis();
                    // Copying the project (base application) to tooling workspace
                    copyAppToToolingWorkspace(toolingProjectPath, toolingArtifactFile);
                    
                    // Copying the dependencies resources that are not already present in the project into tooling workspace
                    if (ProjectUtils.shouldResolveDataSenseWithDependencyResources(muleProject))
                    {
                        // Runs after the application copy because dependency entries are only
                        // written where no file exists yet, which gives the application's own
                        // files priority over same-named dependency files.
                        copyDependenciesResourcesToToolingWorkspace(toolingProjectPath,
                            ProjectUtils.getDependenciesForExperimentalDataSense(muleProject));
                    }
                    
                    log("Copying project from tooling workspace: " + (System.currentTimeMillis() - start));
                    // Registered only after every copy succeeded, so a failed install leaves no
                    // mapping behind.
                    toolingProjectFoldersCache.put(toolingProjectPath.toFile(), muleProject);

                    return new ToolingProject(muleProject, scope, toolingProjectPath,
                        toolingProjectFile -> toolingProjectFoldersCache.remove(toolingProjectFile));
                }
                catch (IOException e)
                {
                    throw new CoreException(ToolingProjectsCache.getFailureStatus(muleProject, e));
                }
            });
        return toolingProject;
    }

    /**
     * Install the provided mule project without using the cache of the exportable resources.
     * 
     * @param muleProject The project to fetch the resources from
     * @return The {@link ToolingProject} to be used in the tooling services operation
     * @throws IOException
     * @throws CoreException
     */
    public ToolingProject heavyweightInstall(final IMuleProject muleProject) throws IOException, CoreException
    {
        // Same flow as install, but passes false to the cache for the reason noted inline and
        // never copies dependency resources.
        final EditingScope scope = getScope();
        final ToolingProject toolingProject = toolingProjectsCache.runWithToolingArtifact(muleProject, scope,
            toolingArtifactFile -> {
                final Path toolingProjectPath = toolingWorkspacePath.resolve(muleProject.getName() + UUID.randomUUID().toString());
                Optional.ofNullable(toolingProjectPath).ifPresent(p -> deleteOnExit(p.toFile()));

                try
                {
                    long start = System.currentTimeMillis();
                    // Copying the project (base application) to tooling workspace
                    copyAppToToolingWorkspace(toolingProjectPath, toolingArtifactFile);
                    log("Copying project from tooling workspace: " + (System.currentTimeMillis() - start));
                    toolingProjectFoldersCache.put(toolingProjectPath.toFile(), muleProject);

                    return new ToolingProject(muleProject, scope, toolingProjectPath,
                        toolingProjectFile -> toolingProjectFoldersCache.remove(toolingProjectFile));
                }
                catch (IOException e)
                {
                    throw new CoreException(ToolingProjectsCache.getFailureStatus(muleProject, e));
                }
            }, false /*no cache */);
        return toolingProject;
    }

    /**
     * Returns the root of the current editing scope, so nested scopes share the cache entry of
     * their root.
     */
    private EditingScope getScope()
    {
        return EditingScope.getRootScope(EditingScope.getCurrent());
    }

    /**
     * Events without a Mule project are dropped at once; the rest are queued on the single
     * synchronizer thread, so the file checks and copying below run off the caller's thread.
     */
    @Override
    public void onFileChanged(FileChangedEvent event)
    {
        event.getMuleProject().ifPresent(muleProject -> {
            executorService.execute(() -> {
                // Events for files in the output location are ignored and leave the cache
                // untouched.
                if (!event.isInOutputLocation())
                {
                    final IFile file = event.getFile();
                    final EditingScope scope = EditingScope.getRootScope(ProjectStructureContributionManager.getDefault()
                        .getScope(file));
                    final Set<EditingScope> scopesToUpdate = getScopesToUpdate(scope);
                    // Removal is checked before update, so CREATED and DELETED events always
                    // evict. Example: a CHANGED config file is updatable, so it is not evicted and
                    // is patched if accessible; a CHANGED file of none of the three updatable
                    // kinds and not the design info file evicts. A CHANGED design info file does
                    // neither.
                    if (shouldRemoveCachedProject(event))
                    {
                        toolingProjectsCache.remove(muleProject.getProject(), scopesToUpdate);
                    }
                    else if (shouldUpdateCachedProject(event))
                    {
                        updateCachedProject(muleProject, file, scopesToUpdate);
                    }
                }
            });
        });
    }

    /**
     * Only reached after shouldUpdateCachedProject, so getUpdateFunction always finds a matching
     * kind. A CoreException is logged rather than rethrown because this runs on the executor
     * thread, where nobody could catch it.
     */
    private void updateCachedProject(final IMuleProject muleProject, final IFile file, final Set<EditingScope> scopesToUpdate)
    {
        try
        {
            toolingProjectsCache.runWithToolingArtifactIfPresent(muleProject, scopesToUpdate,
                getUpdateFunction(file, muleProject));
        }
        catch (CoreException e)
        {
            MuleCorePlugin.logProblem("updating the cached project for tooling services for project "
                + muleProject, e);
        }
    }

    /**
     * A changed updatable file that is not accessible is neither updated nor, by
     * shouldRemoveCachedProject, evicted.
     */
    private boolean shouldUpdateCachedProject(FileChangedEvent event)
    {
        final IFile file = event.getFile();
        if (event.isEventType(FileChangedEvent.ChangeType.CHANGED) && isUpdatableFile(file) && file.isAccessible())
        {
            // to update the cached project for the specific changed file, only if it is accessible
            return true;
        }
        return false;
    }

    private boolean shouldRemoveCachedProject(FileChangedEvent event)
    {
        if (event.isEventType(FileChangedEvent.ChangeType.CREATED)
            || event.isEventType(FileChangedEvent.ChangeType.DELETED)
            || (event.isEventType(FileChangedEvent.ChangeType.CHANGED) && !MuleResourceUtils
                .isDesignInfoFile(event.getFile()) && !isUpdatableFile(event.getFile())))
        {
            // the cached project is removed when:
            // 1) any file is created
            // 2) any file is deleted
            // 3) a file that is neither the design info file nor an updatable file is changed
            return true;
        }
        return false;
    }

    private boolean isUpdatableFile(IFile file)
    {
        if (MuleResourceUtils.isConfigFile(file) || MuleResourceUtils.isApplicationTypesFile(file)
            || MuleResourceUtils.isResource(file))
        {
            return true;
        }
        return false;
    }

    /**
     * Chooses the patch in the same order as isUpdatableFile: config file first, then the
     * application types file, then a plain resource; a file matching several kinds takes the first
     * branch. Each function catches any exception, logs it and evicts the whole project for both
     * scopes, so a failed patch never leaves a half-updated artifact in the cache.
     */
    private CallableWithArgument<File, Void, CoreException> getUpdateFunction(final IResource resource,
                                                                              final IMuleProject muleProject)
    {
        CallableWithArgument<File, Void, CoreException> updateFunction = null;
        if (MuleResourceUtils.isConfigFile(resource))
        {
            updateFunction = toolingProjectFolder -> {
                try
                {
                    updateConfigFile(muleProject, toolingProjectFolder, (IFile) resource);
                }
                catch (Exception e)
                {
                    // any failure drops the project from the cache instead of propagating to the bus
                    MuleCorePlugin
                        .logProblem(
                            "updating the cached tooling project for "
                                + muleProject + ". Removing from cache.",
                            e);
                    removeCached(resource.getProject());
                }
                // The callable's result type is Void, so null is the only value to return.
                return null;
            };
        }
        else if (MuleResourceUtils.isApplicationTypesFile(resource))
        {
            updateFunction = toolingProjectFolder -> {
                try
                {
                    updateApplicationType(muleProject, toolingProjectFolder, (IFile) resource);
                }
                catch (Exception e)
                {
                    // any failure drops the project from the cache instead of propagating to the bus
                    MuleCorePlugin
                        .logProblem(
                            "updating the cached tooling project for "
                                + muleProject + ". Removing from cache.",
                            e);
                    removeCached(resource.getProject());
                }
                return null;
            };
        }
        else if (MuleResourceUtils.isResource(resource))
        {
            updateFunction = toolingProjectFolder -> {
                try
                {
                    updateResource(muleProject, toolingProjectFolder, (IFile) resource);
                }
                catch (Exception e)
                {
                    // any failure drops the project from the cache instead of propagating to the bus
                    MuleCorePlugin
                        .logProblem(
                            "updating the cached tooling project for "
                                + muleProject + ". Removing from cache.",
                            e);
                    removeCached(resource.getProject());
                }
                return null;
            };
        }
        else
        {
            // should never happen
            throw new IllegalStateException(
                "should have been able to define a return value if isUpdatableFile() returned true");
        }
        return updateFunction;
    }

    /**
     * Because the test scope builds on the app scope, an APP change touches both cached artifacts;
     * a TEST change touches only the test artifact.
     */
    private Set<EditingScope> getScopesToUpdate(final EditingScope scope)
    {
        if (EditingScope.APP.equals(scope))
        {
            // an app scope will need to update both itself and the test scope.
            return ALL_SCOPES;
        }
        else
        {
            return Collections.singleton(scope);
        }
    }

    @Override
    public void onMuleProjectClosed(IProject project)
    {
        // Drops the cached artifacts for both scopes and every folder mapping whose project has
        // the same name.
        this.removeCached(project);
    }

    /**
     * Left empty: nothing is prepared on open, artifacts are only built when install is called.
     */
    @Override
    public void onMuleProjectOpened(IProject project)
    {

    }

    /**
     * If the target folder already exists its contents are removed first, so stale files never mix
     * with the new copy; otherwise the folder and any missing parents are created. copyDirectory
     * then copies the whole folder tree of the second argument into it.
     */
    private void copyAppToToolingWorkspace(Path pathToTempToolingPath, File packageZipFile) throws IOException
    {
        long start = System.currentTimeMillis();
        if(Files.exists(pathToTempToolingPath))
        {
        	log("Deleting: " + pathToTempToolingPath);
        	FileUtils.cleanDirectory(pathToTempToolingPath.toFile());
        }
        else
        {
        	Files.createDirectories(pathToTempToolingPath);
        }
        FileUtils.copyDirectory(packageZipFile, pathToTempToolingPath.toFile());
        log("Copying base project from tooling workspace: " + (System.currentTimeMillis() - start));
    }

    /**
     * Utility method that copies dependencies resources from external modules into tooling workspace given that they are not already present in it.
     * 
     * @param toolingWorkspacePath The path to the <code>.tooling</code> directory where resources will be copied to.
     * @param externalModules The {@link List} of {@link ExternalContributionMuleModule} objects representing project dependencies.
     * @throws IOException Throws exception if an IO error related to zip contents is encountered.
     */
    private void copyDependenciesResourcesToToolingWorkspace(Path toolingWorkspacePath, List<ExternalContributionMuleModule> externalModules) throws IOException
    {
        long start = System.currentTimeMillis();
        boolean shouldLogWarning = false;
        // Modules are processed in list order, so when two jars contain the same entry name the
        // earlier module's file is kept.
        for (ExternalContributionMuleModule module : externalModules)
        {
            // Each jar is closed right after its entries are copied; an IOException on any jar
            // stops the loop and propagates to install, which wraps it.
            try (ZipFile jarFile = new ZipFile(module.getContributionJarFile()))
            {
                // The copy call sits left of || so it runs for every module; written the other way
                // round, short-circuiting would skip copying all modules after the first
                // duplicate.
                shouldLogWarning = copyResourcesFromZipFile(jarFile, toolingWorkspacePath) || shouldLogWarning;
            }
        }
        if (shouldLogWarning)
            MuleCorePlugin.logWarning("One or more modules have resources with the same name, DataSense metadata resolution could be inaccurate.");
        log("Copying project dependencies resources from tooling workspace: " + (System.currentTimeMillis() - start));
    }

    /**
     * Utility method that copies resources from a zip file into a destination path given that they are not already present in it.
     * 
     * @param zipFile The jar file to copy resources from. Eg: a dependency of a project.
     * @param destPath The path to where the resources will be copied to. Eg: <code>.tooling</code> directory of a workspace application.
     * @return <code>true</code> if one or more resources from the former file were already present in the application, <code>false</code> otherwise.
     * @throws IOException Throws exception if an IO error related to zip contents is encountered.
     */
    private boolean copyResourcesFromZipFile(ZipFile zipFile, Path destPath) throws IOException
    {
        boolean duplicatesFound = false;
        // Entries are resolved against the normalized absolute destination; an entry whose path
        // such as "../x" normalizes to a location outside it is logged and skipped.
        final Path basePath = destPath.toAbsolutePath().normalize();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements())
        {
            ZipEntry entry = entries.nextElement();
            Path tempPathToEntry = Paths.get(destPath.toString(), entry.getName());
            if (!tempPathToEntry.toAbsolutePath().normalize().startsWith(basePath))
            {
                log("Skipping entry outside of destination folder: " + entry.getName());
                continue;
            }
            // Excluded names are skipped silently and never count as duplicates.
            if (shouldEntryBeCopied(entry.getName()))
            {
                // Existing paths are never overwritten; finding one only sets the duplicate flag,
                // which the caller turns into a single warning for all modules.
                if (Files.notExists(tempPathToEntry))
                {
                    // Create folder or copy file contents.
                    if (entry.isDirectory())
                        Files.createDirectories(tempPathToEntry);
                    else
                        Files.copy(zipFile.getInputStream(entry), tempPathToEntry);
                }
                else
                    duplicatesFound = true;
            }
        }
        return duplicatesFound;
    }

    /**
     * Example: "META-INF/maven/pom.xml" contains "META-INF" and is excluded, while
     * "schemas/types.json" contains none of the three strings and is copied.
     */
    private boolean shouldEntryBeCopied(String name)
    {
        return !Arrays.stream(EXCLUSIONS_FOR_DEPENDENCY_RESOURCES)
                .anyMatch(name::contains);
    }

    /**
     * Builds a ToolingProject view over the already cached folder and writes the new text into the
     * matching configuration file. If the tooling project has no file for this resource's
     * configuration, nothing is written.
     */
    private void updateConfigFile(final IMuleProject muleProject,
                                  final File toolingProjectFolder,
                                  final IFile resource)
        throws IOException, CoreException
    {
        try
        {
            ToolingProject toolingProject = new ToolingProject(muleProject, Paths.get(toolingProjectFolder.toURI()));
            Optional<ToolingProjectFile> maybeToolingProjectFile = toolingProject.getProjectFile(
                muleProject.getConfigurationsCache().getConfiguration(resource));
            if (maybeToolingProjectFile.isPresent())
            {
                final ToolingProjectFile toolingProjectFile = maybeToolingProjectFile.get();
                try (final InputStream newContents = resource.getContents())
                {
                    // readLines strips line terminators and the join adds the platform separator
                    // only between lines, so "a\r\nb\n" becomes "a", separator, "b": line endings
                    // are normalized and a trailing newline is dropped.
                    final String newContentsString = IOUtils.readLines(newContents).stream()
                        .collect(Collectors.joining(System.lineSeparator()));
                    toolingProjectFile.saveContents(newContentsString);
                }
            }
        }
        catch (IOException e)
        {
            throw new CoreException(ToolingProjectsCache.getFailureStatus(muleProject, e));
        }
    }

    /**
     * Unlike config and application types files, resource contents are handed over as the raw
     * stream, so bytes and line endings are written unchanged.
     */
    private void updateResource(final IMuleProject muleProject,
                                  final File toolingProjectFolder,
                                  final IFile resource)
        throws Exception
    {
        try
        {
            ToolingProject toolingProject = new ToolingProject(muleProject, Paths.get(toolingProjectFolder.toURI()));
            Optional<ToolingResourceFile> toolingResourceFile = toolingProject.getResourceFile(resource);
            if (toolingResourceFile.isPresent())
            {
                try (final InputStream newContents = resource.getContents())
                {
                    toolingResourceFile.get().saveContents(newContents);
                }
            }
        }
        catch (IOException e)
        {
            throw new CoreException(ToolingProjectsCache.getFailureStatus(muleProject, e));
        }
    }

    /**
     * No presence check here: the application types file is always taken from the tooling project
     * and overwritten with the new text, normalized the same way as config files.
     */
    private void updateApplicationType(final IMuleProject muleProject,
                                       final File toolingProjectFolder,
                                       final IFile resource)
        throws Exception
    {
        try
        {
            ToolingProject toolingProject = new ToolingProject(muleProject, Paths.get(toolingProjectFolder.toURI()));
            ToolingApplicationTypeFile toolingApplicationTypeFile = toolingProject.getApplicationTypeFile();
            try (final InputStream newContents = resource.getContents())
            {
                final String newContentsString = IOUtils.readLines(newContents).stream()
                    .collect(Collectors.joining(System.lineSeparator()));
                toolingApplicationTypeFile.saveContents(newContentsString);
            }
        }
        catch (IOException e)
        {
            throw new CoreException(ToolingProjectsCache.getFailureStatus(muleProject, e));
        }
    }

    /**
     * Evicts the artifact for both root scopes, then collects and removes every folder mapping
     * whose source project has the same name as the given project.
     */
    private void removeCached(IProject project)

    {
        this.toolingProjectsCache.remove(project, ALL_SCOPES);

        final Set<File> keys = new HashSet<>();

        for (Map.Entry<File, IMuleProject> entry : this.toolingProjectFoldersCache.entrySet())
        {
            // Matching is by project name, so entries pointing to any project object with that
            // name are removed.
            if (Objects.equals(project.getName(), entry.getValue().getName()))
            {
                keys.add(entry.getKey());
            }
        }
        for (File file : keys)
        {
            this.toolingProjectFoldersCache.remove(file);
        }
    }

    static void log(String message)
    {
        if (TOOLING_WORKSPACE_LOG)
        {
            MuleCorePlugin.logInfo(message);
        }
    }

    /**
     * Empties the folder but keeps it; a failure is only logged so construction still goes on.
     */
    private void clean()
    {
        try
        {
            if (Files.exists(toolingWorkspacePath))
            {
                FileUtils.cleanDirectory(toolingWorkspacePath.toFile());
            }
        }
        catch (IOException e)
        {
            MuleCorePlugin.logError("Error cleaning tooling workspace area", e);
        }
    }

    /**
     * Registers the file and then, recursively, everything inside it. Since File.deleteOnExit
     * deletes in reverse registration order, children are removed before the directories that hold
     * them.
     */
    static void deleteOnExit(File file)
    {
        file.deleteOnExit();
        if (file.isDirectory())
        {
            for (File f : file.listFiles())
            {
                deleteOnExit(f);
            }
        }
    }

    /**
     * Blocks up to the given number of seconds for queued file events to finish; the executor only
     * terminates after dispose has called shutdown, and the boolean result is ignored.
     */
    public void awaitTermination(int seconds) throws InterruptedException
    {
    	this.executorService.awaitTermination(seconds, TimeUnit.SECONDS);
    }

}
