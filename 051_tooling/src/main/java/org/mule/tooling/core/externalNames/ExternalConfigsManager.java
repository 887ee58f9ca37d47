/*
 * Tracks, per project name, which XML entries each classpath jar contains, so that external Mule
 * configurations can be loaded and later removed. A single lazily created instance subscribes
 * itself to the event bus for project, jar-added and jar-removed events. Adding a jar scans it as
 * a zip archive, records its XML entries and reloads referenced configs. Removing a jar rescans
 * it, drops matching external configurations from the project cache and forgets the jar, and
 * closing a project discards that project's whole map.
 */
package org.mule.tooling.core.externalNames;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IJarAddedListener;
import org.mule.tooling.core.event.IJarRemovedListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public final class ExternalConfigsManager implements IJarAddedListener, IJarRemovedListener, IClasspathEventListener, IMuleProjectEventListener
{
    // ON_JAR_ADDED and ON_JAR_REMOVED dispatch to IClasspathEventListener; these forward to the jar listeners.
    @Override
    public void onJarAddedToClasspath(File file, IMuleProject muleProject)
    {
        onJarAdded(file, muleProject);
    }

    @Override
    public void onJarRemovedFromClasspath(File file, IMuleProject muleProject)
    {
        onJarRemoved(file, muleProject);
    }

    @Override
    public void onExtensionRemovedFromClasspath(MuleExtension extension, IMuleProject muleProject)
    {
    }

    @Override
    public void onApiRemovedFromClasspath(MavenDependency mavenDependency, IMuleProject muleProject)
    {
    }


    /**
     * Holder idiom: INSTANCE, and with it the event bus registration in the constructor, is
     * created only on the first getInstance call, and class initialization guarantees this happens
     * once.
     */
    private static class ExternalConfigsManagerInstanceHolder
    {
        static final ExternalConfigsManager INSTANCE = new ExternalConfigsManager();
    }

    public static ExternalConfigsManager getInstance()
    {
        return ExternalConfigsManagerInstanceHolder.INSTANCE;
    }

    /**
     * The outer key is the project name; each inner map goes from a jar file to the in-archive
     * paths of its .xml entries, such as "/META-INF/flow.xml".
     */
    private ConcurrentMap<String, Map<File, List<String>>> perProjectExternalConfigs = new ConcurrentHashMap<String, Map<File, List<String>>>();

    private final EventBusHelper helper = new EventBusHelper();

    private ExternalConfigsManager() {
        EventBus eventBus = MuleCorePlugin.getEventBus();
        helper.registerListener(eventBus, CoreEventTypes.ON_MULE_PROJECT_EVENT, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_REMOVED, this);
    }

    public Map<File, List<String>> getExternalConfigsFor(IMuleProject muleProject)
    {
        return getExternalConfigsFor(muleProject.getName());
    }

    /**
     * Creates and stores an empty map the first time a project name is seen, so callers never get
     * null; the stored map itself is returned, so changes made through it persist.
     */
    private Map<File, List<String>> getExternalConfigsFor(String projectName)
    {
        Map<File, List<String>> projectExternalConfigs = perProjectExternalConfigs.get(projectName);
        if (projectExternalConfigs == null){
            projectExternalConfigs = new HashMap<File, List<String>>();
            perProjectExternalConfigs.put(projectName, projectExternalConfigs);
        }
        return projectExternalConfigs;
    }

    @Override
    public void onJarAdded(File file, final IMuleProject muleProject)
    {
        Map<File, List<String>> externalConfigsFor = getExternalConfigsFor(muleProject);
        List<String> configFileNames = getConfigFileNames(file);
        // Jars with no .xml entries get no entry in the map, but referenced configs are reloaded
        // either way.
        if (!configFileNames.isEmpty()) {
            externalConfigsFor.put(file, configFileNames);
        }
        ExternalConfigsManagementUtils.loadReferencedConfigs(muleProject);
    }

    private List<String> getConfigFileNames(File file) {
        List<String> configFileNames = new ArrayList<>();
        // A missing file yields an empty list; an unreadable one is logged and yields whatever
        // entries were collected before the error.
        if (file.exists()) {
            // Opens the jar as a zip file system; the cast selects the overload that takes a class
            // loader, and try-with-resources closes it.
            try (FileSystem fs = FileSystems.newFileSystem(file.toPath(), (ClassLoader) null)){
                Path zipRootPath = fs.getPath(fs.getSeparator());
                Files.walkFileTree(zipRootPath, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        if (attrs.isRegularFile() && ExternalConfigsManager.isValidMuleConfigFile(file)) {
                            // Stores the entry's path inside the archive, such as
                            // "/conf/flow.xml", not a path on disk.
                            configFileNames.add(file.toString());
                        }
                        return super.visitFile(file, attrs);
                    }
                });
            } catch (IOException e) {
                MuleCorePlugin.logError("Error reading from " + file.getAbsolutePath(), e);
            }
        }
        return configFileNames;
    }

    private static boolean isValidMuleConfigFile(Path path) {
        // Only the file name's ending is checked, so every entry ending in .xml is accepted
        // whatever its content.
        return path.getFileName().toString().endsWith(".xml");
    }

    @Override
    public void onJarRemoved(File file, IMuleProject muleProject)
    {
        // The jar is rescanned rather than read from the stored map; if it has already been
        // deleted, the list is empty and no cached configuration is removed, though the map entry
        // is still dropped below.
        List<String> configFileNames = getConfigFileNames(file);
        List<MuleConfiguration> externalConfigurations = muleProject.getConfigurationsCache().getExternalConfigurations();
        for (String configFileName : configFileNames) {
            for (MuleConfiguration externalConfiguration : externalConfigurations) {
                // Matches by suffix: the entry "/conf/flow.xml" matches a configuration named
                // "flow.xml".
                if (configFileName.endsWith(externalConfiguration.getName())) {
                    muleProject.getConfigurationsCache().removeExternalConfig(externalConfiguration);
                }
            }
        }
        Map<File, List<String>> externalConfigsFor = getExternalConfigsFor(muleProject);
        externalConfigsFor.remove(file);
    }

    @Override
    public void onMuleProjectOpened(IProject project)
    {

    }

    @Override
    public void onMuleProjectClosed(IProject project)
    {
        // Drops all jar records for the project by name, so a reopened project starts from an
        // empty map.
        perProjectExternalConfigs.remove(project.getName());
    }

}
