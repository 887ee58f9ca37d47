/*
 * Keeps a per-project index of the .dwl resources found in binary classpath roots, keyed both by
 * DataWeave module name and by archive path. Loading is lazy and runs once: init and both
 * resolveResource methods call load, which walks the package fragment roots in parallel, skips
 * roots under the default JVM home and reads each entry's content as it is indexed. Classpath and
 * extension events call unload, which clears the index; the next load rebuilds it.
 * resolveEditorInput, resolveVirtualFile and the listing methods do not call load, so they see
 * whatever the index holds at that moment.
 */
package org.mule.tooling.dfl.ui.ls;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJarEntryResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput;
import org.eclipse.ui.IEditorInput;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IMuleProjectModifiedListener;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;

public class DataWeaveJarIndexer implements IMuleProjectComponent, IMuleProjectModifiedListener, IClasspathEventListener {

	private IMuleProject project;
	/**
	 * Index is shared by the parallel loader threads and the lookup methods.
	 */
	private WeaveEntryIndex index;
	
	private static class WeaveEntryIndex {
		
		/**
		 * Both maps hold the same entries. byName is keyed by the module name derived from the
		 * entry's path inside the jar, and byPath is keyed by a string that also includes the
		 * jar's location.
		 */
		private Map<NameIdentifier, WeaveEntry> byName = new HashMap<>();
		private Map<String, WeaveEntry> byPath = new HashMap<>();

		public void add(IJarEntryResource jarEntry, IPackageFragmentRoot jar) {
            IPath fullPath = jarEntry.getFullPath();
			// The path key combines the jar path and the entry path; for example, jar /lib/a.jar
			// and entry /dw/Utils.dwl give "archive:file:/lib/a.jar!/dw/Utils.dwl".
			String fullPathText = "archive:file:" + jar.getPath().toString() + "!" + fullPath.toString();
            final NameIdentifier weaveName = NameIdentifierHelper.fromWeaveFilePath(fullPath.toString(), "/");
            final WeaveEntry entry = new WeaveEntry(jarEntry, jar, fullPath, weaveName);
            // Entries are added from a parallel stream
            synchronized (this) {
                // If two jars contain the same module path, byName keeps whichever entry was added
                // last, and with a parallel stream that order is not fixed.
                byName.put(weaveName, entry);
                byPath.put(fullPathText, entry);
            }
		}

		public Set<NameIdentifier> getModulesNames() {
			// A HashMap keySet is a live view, so a later clear also empties the set held by the
			// caller.
			return byName.keySet();
		}

		public Optional<WeaveEntry> getEntryFromName(NameIdentifier name) {
			return Optional.ofNullable(byName.get(name));
		}

		public Optional<WeaveEntry> getEntryFromPath(String path) {
			return Optional.ofNullable(byPath.get(path));
		}

		public void clear() {
			byName.clear();
			byPath.clear();
		}

		public VirtualFile[] filter(Predicate<WeaveEntry> filter, IMuleProject muleProject) {
			// Each matching entry is converted to a new virtual file bound to the given project.
			return byName.values().stream().filter(filter).map(entry->entry.asVirtualFile(muleProject)).toArray(i -> new VirtualFile[i]);
		}


		public List<VirtualFile> filesByProject(IMuleProject muleProject) {
			return byName.values().stream().map(entry->entry.asVirtualFile(muleProject)).collect(Collectors.toList());
		}
		
	}
	
	/**
	 * Volatile so the unsynchronized first check in load sees a value set by another thread.
	 */
	private volatile boolean initialized = false;
    /**
     * Tracks the listener registrations so that stop can remove them.
     */
    private EventBusHelper helper = new EventBusHelper();

    public DataWeaveJarIndexer(IMuleProject project, EventBus eventBus) {
        this.project = project;
        this.index = new WeaveEntryIndex();
        // Jar additions, jar removals, project modifications and extension removals each reach the
        // matching listener method below.
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_JAR_REMOVED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_MULE_PROJECT_MODIFIED, this);
        helper.registerListener(eventBus, CoreEventTypes.ON_EXTENSION_REMOVED, this);
    }

    public void init() {
        load();
    }

    public Set<NameIdentifier> getModulesNames() {
        return index.getModulesNames();
    }

    public Optional<IEditorInput> resolveEditorInput(String nameIdentifier) {
        // The string is made into a NameIdentifier with no loader; the result is empty when no
        // module of that name is indexed.
        return index.getEntryFromName(NameIdentifier.apply(nameIdentifier, Option.empty()))
        .map(entry -> new JarEntryEditorInput(entry.getJarEntry()));
    }

    public Optional<VirtualFile> resolveVirtualFile(String path) {
        return index.getEntryFromPath(path).map(entry-> entry.asVirtualFile(project));
    }

    public Optional<VirtualFile> resolveVirtualFile(NameIdentifier nameIdentifier) {
        return index.getEntryFromName(nameIdentifier).map(entry-> entry.asVirtualFile(project));
    }

    private void load() {
        // Double-checked locking: the outer check avoids locking once loaded, and the inner check
        // stops two threads from both indexing.
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    DFLExtendedActivator.getDebugTrace().traceDumpStack(DFLExtendedActivator.JAR_INDEXER_TRACE_ID);
                    // Errors are handled inside SilentRunner, and initialized is then set to true
                    // whether or not indexing completed.
                    SilentRunner.run(() -> {
                        IJavaProject javaProject = project.getJavaProject();
                        IPackageFragmentRoot[] rootFragments = javaProject.getPackageFragmentRoots();
                        Predicate<Path> pathFilter = getPathFilter(javaProject);
                        // Index the .dwl resources of every binary root
                        Stream.of(rootFragments).parallel().forEach(fragment -> {
                            SilentRunner.run(() -> {
                                // Only binary roots that exist are indexed; source folders are
                                // skipped.
                                if (fragment.getKind() == IPackageFragmentRoot.K_BINARY && fragment.exists()) {
                                    Path fragmentPath = fragment.getPath().toFile().toPath();
                                    if (pathFilter.test(fragmentPath)) {
                                        //We avoided to process JAR entries from VM
                                        DFLExtendedActivator.getDebugTrace()
                                                .trace(DFLExtendedActivator.JAR_INDEXER_ID, "Indexing: " + fragment.getPath());
                                        loadFromJar(fragment);
                                    } else {
                                        DFLExtendedActivator.getDebugTrace()
                                                .trace(DFLExtendedActivator.JAR_INDEXER_ID, "Skipping: " + fragment.getPath());
                                    }
                                }
                            });
                        });
                    });
                    initialized = true;
                }
            }
        }
    }


    private Predicate<Path> getPathFilter(IJavaProject javaProject) throws CoreException {
        // When a default JVM home is known, jars under it are rejected; when it is blank, every
        // path is accepted.
        String vmInstall = VMUtils.getDefaultJvmHome(javaProject);
        if (StringUtils.isNoneBlank(vmInstall)) {
            return (Path jarPath) -> {
                // Path.startsWith compares whole name elements, not characters, so only paths
                // inside that directory match.
                return !jarPath.startsWith(vmInstall);
            };
        } else {
            return (Path jarPath) -> {
                return true;
            };
        }
    }

    private void loadFromJar(IPackageFragmentRoot fragment) throws JavaModelException {
        final IJavaElement[] packages = fragment.getChildren();
        // Non-Java resources at the root level and in each package are both scanned for .dwl
        // entries.
        processResources(fragment, fragment.getNonJavaResources());
        for (IJavaElement packageFragment : packages) {
            if (packageFragment instanceof IPackageFragment) {
                final IPackageFragment packageFragmentElement = (IPackageFragment) packageFragment;
                processResources(fragment, packageFragmentElement.getNonJavaResources());
            }
        }
    }

    private void processResources(IPackageFragmentRoot fragment, Object[] resources) {
        for (Object resource : resources) {
            if (resource instanceof IJarEntryResource) {
                IJarEntryResource jarEntry = (IJarEntryResource) resource;
                // Only entries whose name ends in .dwl are indexed.
                final boolean isWeaveEntry = jarEntry.getName().endsWith(".dwl");
                if (isWeaveEntry) {
                    index.add(jarEntry, fragment);
                }
            }
        }
    }

    public VirtualFile[] listFilesByNameIdentifier(String filter) {
        // Matches by prefix of the module name string; an empty filter matches every entry.
        return index.filter(entry -> entry.nameIdentifier.name().startsWith(filter), project);
    }

    public List<VirtualFile> listFiles() {
        return index.filesByProject(project);
    }

    public void stop() {
        // Clears the index and removes the event listeners; nothing is reloaded afterward.
        unload();
        helper.unregister();
    }

    /**
     * Only clears the index; rebuilding waits for the next call to load.
     */
    private void unload() {
        index.clear();
        initialized = false;
    }


    public Optional<WeaveResource> resolveResource(NameIdentifier nameIdentifier) {
        // Building the index if it is missing lets resolveResource work after an unload.
        load();
        return index.getEntryFromName(nameIdentifier).map(entry -> WeaveResource.apply(entry.getPath().toString(), entry.getContent()));
    }


    public Optional<NameIdentifier> resolveResource(String path) {
        load();
        return index.getEntryFromPath(path).map(WeaveEntry::getNameIdentifier);
    }

    private static class WeaveEntry {
        private NameIdentifier nameIdentifier;
        private IPath path;
        private IJarEntryResource jarEntry;
        private IPackageFragmentRoot jar;
        private String content;

        public WeaveEntry(IJarEntryResource jarEntry, IPackageFragmentRoot jar, IPath fullPath, NameIdentifier weaveName) {
            this.jarEntry = jarEntry;
            this.jar = jar;
            this.path = fullPath;
            this.nameIdentifier = weaveName;
            // Content is read once as UTF-8 when the entry is created; if the read fails,
            // SilentRunner's fallback value, an empty string, is used.
            this.content = SilentRunner.run(() -> MuleResourceUtils.readContents(jarEntry, StandardCharsets.UTF_8), "");
        }

        public IJarEntryResource getJarEntry() {
            return jarEntry;
        }

        public IPackageFragmentRoot getJar() {
            return jar;
        }

        public String getContent() {
            return content;
        }

        public NameIdentifier getNameIdentifier() {
            return nameIdentifier;
        }

        public VirtualFile asVirtualFile(IMuleProject muleProject) {
            // Builds a new virtual file on each call from the cached content and the project's
            // virtual file system.
            return new EclipseSimpleVirtualFile(path.toString(), content, EclipseVirtualFileSystem.getInstance(muleProject), nameIdentifier);
        }

        public IPath getPath() {
            return path;
        }
    }

    public static DataWeaveJarIndexer getInstance(IMuleProject project) {
        // The indexer is registered as a project component and fetched by its class.
        return (DataWeaveJarIndexer) project.getProjectComponent(DataWeaveJarIndexer.class);
    }

    @Override
    public void onMuleProjectModified(IMuleProject muleProject, String propertyName) {
        // Only a change to the "extensions" property, matched case-insensitively, drops the index.
        if (propertyName.equalsIgnoreCase("extensions")) {
            unload();
        }
    }

    @Override
    public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
        unload();
    }

    @Override
    public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
        unload();
    }

    @Override
    public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject) {
        unload();
    }

    @Override
    public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject) {

    }
}
