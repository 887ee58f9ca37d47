/*
 * Static helpers for the Eclipse JDT projects behind Mule projects. They read and rewrite the raw
 * classpath, and they search libraries and native-library folders by walking classpath entries,
 * descending into containers recursively. They also build short-lived class loaders layered over
 * the server classpath, check each project's Java compliance against the runtime's allowed range,
 * and compare container entries for source-attachment changes. Classpath edits copy
 * getRawClasspath into a mutable list, change it and write it back with setRawClasspath. The
 * compliance check records its last failure in two static fields, so the matching getters are only
 * meaningful after allProjectsComplyWithJavaVersion has run.
 */
package org.mule.tooling.core.classloader;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ClassUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.launching.AbstractVMInstall;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.jvm.JVMHelper;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.mule.tooling.core.jvm.MuleRuntimeJavaCompatibilityComputer;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.ExternalContributionClasspathContainerInitializer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.SourceAttachmentProvider;
import org.mule.tooling.core.runtime.sources.SourceAttachmentProviderExtension;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.SilentRunner;

/**
 * Allows the JDT internal types JavaModelManager and JavaModelUtil, used further down, without
 * restriction warnings.
 */
@SuppressWarnings("restriction")
public class ProjectClasspathUtils {

    /**
     * Shared static state written only by allProjectsComplyWithJavaVersion when a project fails. A
     * later call where every project passes leaves it unchanged, so it can still hold the project
     * from an earlier failing call.
     */
    private static IMuleProject lastMuleProjectWithError;
    /**
     * Set together with lastMuleProjectWithError. It is true when the failing version compares at
     * or above the range's left bound, which means the project was not below the minimum.
     */
    private static boolean maxJavaVersionExcedeed;

    /**
     * Used by isClassInsideJar both to pick class entries and to strip the suffix when building
     * the dotted class name.
     */
    private static final String CLASS_EXTENSION = ".class";

    /**
     * A matched path goes in and a Guava Optional comes out. An absent result tells
     * findInClasspath and checkFilesInFolder to keep searching rather than stop.
     */
    interface PathFilter extends Function<IPath, Optional<IPath>> {
    }

    /**
     * Resolved against the project's location on disk, and only the folders that exist are
     * returned by getDefaultProjectNativeLibraryPaths.
     */
    public static final String[] DEFAULT_NATIVE_LIBRARY_RELATIVE_PATHS = {"src/main/app/lib", "lib"};
    /**
     * In a container path such as the one shown further down, segment 1 is the extension name
     * ("custom-extension") and segment 2 is its qualifier ("1.1.0").
     */
    public static final int EXTENSION_NAME_PATH_INDEX = 1;
    public static final int EXTENSION_QUALIFIER_PATH_INDEX = 2;
    /**
     * Default comparison depth for the two-argument isClasspathEntryInProject overload, passed on
     * to pathEquals.
     */
    public static final int MIN_NUMBER_SEGMENTS_FOR_MULE_LIB = 4;

    /**
     * True only when the entry's first path segment is the JDT user-library container id. A null
     * entry, a null path or an empty path all give false.
     */
    public static boolean isUserLibrary(IClasspathEntry entry) {
        if (entry != null && entry.getPath() != null && entry.getPath().segmentCount() > 0) {

            return "org.eclipse.jdt.USER_LIBRARY".equals(entry.getPath().segment(0));
        }
        return false;
    }

    /**
     * Returns true only for containers whose kind is K_SYSTEM. A null container, and every other
     * kind, gives false.
     */
    public static boolean isSystemUserLibrary(IClasspathContainer container) {
        if (container == null) {
            return false;
        }

        if (container.getKind() == IClasspathContainer.K_SYSTEM) {
            return true;
        }

        return false;
    }

    /**
     * Whether each project's Java version (its compliance) lies in the range that the runtime's Java compatibility
     * contributions allow. The last project outside it, and whether it went above the range, are kept for the
     * launch's message.
     */
    public static boolean allProjectsComplyWithJavaVersion(List<IMuleProject> muleProjects, IServerDefinition server)
        throws CoreException {
        // The range is computed once for the server from the runtime's compatibility
        // contributions. When it is null, every project passes.
        VersionRange range = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions().getCompatibleVersionRange(server);
        boolean comply = true;
        for (IMuleProject muleProject : muleProjects) {
            // The compliance string, such as "1.8" or "11", is parsed as an OSGi Version. The loop
            // does not stop at the first failure, so the last failing project in list order is the
            // one recorded.
            Version version = Version.parseVersion(getShortJavaVersion(muleProject.getJavaProject()));
            // Normalises the old "1.x" scheme so that old and new levels compare on the same
            // scale. For example, "1.8" parses as 1.8.0 and becomes 8.0.0, while "11" parses as
            // 11.0.0 and is left unchanged.
            if (version.getMajor() == 1) {
                version = new Version(version.getMinor(), version.getMicro(), 0);
            }
            if (range != null && !range.includes(version)) {
                comply = false;
                lastMuleProjectWithError = muleProject;
                // Example: with range [8,11], version 17.0.0 fails and compares above the left
                // bound 8, giving true. Version 7.0.0 fails below it, giving false.
                maxJavaVersionExcedeed = version.compareTo(range.getLeft()) >= 0;
            }
        }
        return comply;
    }

    public static IMuleProject getLastMuleProjectWithError() {
        return lastMuleProjectWithError;
    }

    public static boolean isMaxJavaVersionExcedeed() {
        return maxJavaVersionExcedeed;
    }

    /**
     * Returns the full version string reported by the install. Any install that is not an
     * AbstractVMInstall, including null, raises IllegalArgumentException.
     */
    public static String getJavaVersion(IJavaProject javaProject) throws CoreException {
        IVMInstall vm = JavaRuntime.getVMInstall(javaProject);
        if (vm instanceof AbstractVMInstall) {
            AbstractVMInstall install = (AbstractVMInstall) vm;
            return install.getJavaVersion();
        }
        throw new IllegalArgumentException("Obtained an unexpected kind of VM install: " + vm);
    }

    /**
     * Obtains a short version of the current jvm passed javaProject java version of the current javaProject using the JDT logic to
     * get the compiler compliance version [Ex: 1.7]
     * 
     * @param javaProject
     * @return
     * @throws CoreException
     */
    public static String getShortJavaVersion(IJavaProject javaProject) throws CoreException {
        // Unlike getJavaVersion, the VM is found through JVMHelper and the result is the compiler
        // compliance level, not the full version. The cast throws ClassCastException if the
        // install does not implement IVMInstall2.
        IVMInstall vm = JVMHelper.getVMInstallByProject(javaProject);
        return JavaModelUtil.getCompilerCompliance((IVMInstall2) vm, null);
    }

    /**
     * Builds two nested loaders: the server classpath over the loader that loaded IMuleProject,
     * then the project classpath on top. Project classes can therefore see the runtime's classes.
     */
    public static Class<?> loadClass(final String name, final IMuleProject muleProject) {
        return SilentRunner.run(new Callable<Class<?>>() {

            @Override
            public Class<?> call() throws Exception {
                MuleClassLoader cl = null;
                try {
                    ProjectClassPathProvider projectClassPathProvider = new ProjectClassPathProvider();

                    final URL[] serverClassPath = projectClassPathProvider.getServerClassPath(muleProject);
                    final MuleClassLoader runtimeServer = MuleClassLoaderUtils
                        .createMuleClassLoader(serverClassPath, IMuleProject.class.getClassLoader());

                    final URL[] urls = projectClassPathProvider.getClassPath(muleProject).getUrls();
                    cl = MuleClassLoaderUtils.createMuleClassLoader(urls, runtimeServer);
                    // The true flag asks ClassUtils to initialise the class, so its static
                    // initialisers run inside this loader.
                    return ClassUtils.getClass(cl, name, true);
                } finally {
                    // Runs whether the lookup succeeds or throws. Only the project-level loader cl
                    // is passed to dispose here.
                    MuleClassLoaderUtils.dispose(cl);
                }
            }
        },
                               null);
    }

    /**
     * Uses the same two-level loader layout as loadClass, but lends the loader to the consumer.
     * The consumer must finish with it before returning, because the finally block disposes it.
     * Only JavaModelException and MalformedURLException are caught and printed; other exceptions
     * reach the caller.
     */
    public static void executeOnProjectClassloader(IMuleProject muleProject, Consumer<ClassLoader> consumer) {
        MuleClassLoader cl = null;
        try {
            ProjectClassPathProvider projectClassPathProvider = new ProjectClassPathProvider();

            final URL[] serverClassPath = projectClassPathProvider.getServerClassPath(muleProject);
            final MuleClassLoader runtimeServer = MuleClassLoaderUtils
                .createMuleClassLoader(serverClassPath, IMuleProject.class.getClassLoader());

            final URL[] urls = projectClassPathProvider.getClassPath(muleProject).getUrls();
            cl = MuleClassLoaderUtils.createMuleClassLoader(urls, runtimeServer);
            consumer.accept(cl);
        } catch (JavaModelException | MalformedURLException e) {
            e.printStackTrace();
        } finally {
            MuleClassLoaderUtils.dispose(cl);
        }
    }

    /**
     * Returns absolute paths of the default relative folders that exist under the project
     * location. A project with no local location yields an empty set.
     */
    public static Collection<String> getDefaultProjectNativeLibraryPaths(IJavaProject javaProject) {
        Collection<String> nativeLibraryPaths = new HashSet<>();
        for (String defaultNativeLibrary : DEFAULT_NATIVE_LIBRARY_RELATIVE_PATHS) {
            IPath location = javaProject.getProject().getLocation();
            if (location != null) {
                // Example: a project located at /ws/app with "lib" present gives "/ws/app/lib".
                String absolutePath = location.append(defaultNativeLibrary).toFile().getAbsolutePath();
                if (new File(absolutePath).exists()) {
                    if (!nativeLibraryPaths.contains(absolutePath)) {
                        nativeLibraryPaths.add(absolutePath);
                    }
                }
            }
        }
        return nativeLibraryPaths;
    }

    /**
     * fileName is used as a regular expression by the search. The filter accepts a path that
     * exists on disk as is. Otherwise it treats the path as workspace-relative and returns the
     * member's local location, or absent so that the search continues.
     */
    public static IPath getJarInsideClassPath(String fileName, IMuleProject project) {
        return findMatchInClasspath(fileName, project, path2 -> {
            if (path2.toFile().exists()) {
                return Optional.of(path2);
            } else {
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                IResource res = root.findMember(path2);
                return Optional.fromNullable(res).transform(r -> r.getLocation());
            }
        });
    }

    /**
     * Returns the absolute path if the given jar is located in the current project java classpath.
     * 
     * @param classInsideJar
     * @param project
     * @return absolute path of the given jar. Or null if the given jar cannot be found inside the project java classpath.
     */
    public static String getJarPathIfInsideClassPath(String classInsideJar, IMuleProject project) {
        // Loads the class without initialising it and reports the file its code source points to.
        // Any failure along the way, such as a missing class or an absent code source, yields
        // null.
        String path;
        try {
            ProjectClassPath projectClasspath = new ProjectClassPathProvider().getClassPath(project);
            URLClassLoader classLoader = new URLClassLoader(projectClasspath.getUrls());
            Class<?> clazz = Class.forName(classInsideJar, false, classLoader);
            path = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            return null;
        }
        return path;
    }

    /**
     * Reads every zip entry and turns paths ending in .class into dotted names for an exact
     * comparison. Any read failure, including a null jarPath, is logged as a warning and returns
     * false.
     */
    public static boolean isClassInsideJar(String classFQName, File jarPath) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jarPath))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().endsWith(CLASS_EXTENSION) && !entry.isDirectory()) {
                    StringBuilder className = new StringBuilder();
                    // Trace for "org/acme/Foo.class": "org", then "org.acme", then
                    // "org.acme.Foo.class", and finally the suffix is cut to give "org.acme.Foo".
                    // Nested classes keep their "$", so classFQName must use "Foo$Bar" form.
                    for (String part : entry.getName().split("/")) {
                        if (className.length() != 0) {
                            className.append(".");
                        }
                        className.append(part);
                        if (part.endsWith(CLASS_EXTENSION)) {
                            className.setLength(className.length() - CLASS_EXTENSION.length());
                        }
                    }
                    if (classFQName.equals(className.toString())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MuleCorePlugin.logWarning("Cannot find class " + classFQName + " inside library "
                + (jarPath != null ? jarPath.getAbsolutePath() : null), e);
        }

        return false;
    }

    // Collects the paths of the native libraries referenced by the project
    // classpath, including the default ones
    public static Collection<String> getProjectNativeLibraryPaths(IJavaProject javaProject) throws CoreException {
        // Default folders are added first, then folders named by library-path attributes on raw
        // entries and on the entries of any containers they reference. The HashSet keeps each
        // absolute path once.
        Collection<String> nativeLibraryPaths = new HashSet<>(getDefaultProjectNativeLibraryPaths(javaProject));
        IClasspathEntry[] resolvedClasspath = javaProject.getRawClasspath();
        processClassPathEntries(resolvedClasspath, javaProject, nativeLibraryPaths);
        return nativeLibraryPaths;
    }

    /**
     * Walks the entries depth-first. Each entry's attributes are checked, and container entries
     * are resolved through JavaCore and their own entries walked the same way. Containers that
     * cannot be resolved and null arrays are skipped.
     */
    private static void processClassPathEntries(IClasspathEntry[] resolvedClasspath, IJavaProject javaProject,
                                                Collection<String> nativeLibraryPaths)
            throws CoreException {
        if (resolvedClasspath == null) {
            return;
        }
        for (IClasspathEntry entry : resolvedClasspath) {
            if (entry != null) {
                processClassPathEntryAttributes(entry, nativeLibraryPaths, javaProject);
                if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                    IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), javaProject);
                    if (container != null) {
                        processClassPathEntries(container.getClasspathEntries(), javaProject, nativeLibraryPaths);
                    }
                }

            }
        }
    }

    private static void processClassPathEntryAttributes(IClasspathEntry entry, Collection<String> nativeLibraryPaths,
                                                        IJavaProject javaProject) {
        String libraryPath = getAssociatedNativeLibraryPath(entry.getExtraAttributes(), javaProject);
        if (libraryPath != null) {
            if (!nativeLibraryPaths.contains(libraryPath)) {
                nativeLibraryPaths.add(libraryPath);
            }
        }
    }

    /**
     * Removes every raw entry whose path matches classpathEntry's path on the first
     * numberOfSegments segments, as pathEquals decides. It then writes the list back and refreshes
     * the project one level deep.
     */
    public static void removeClasspathEntry(IJavaProject javaProject, IClasspathEntry classpathEntry,
                                            IProgressMonitor progressMonitor, int numberOfSegments)
            throws CoreException {
        List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
        // Iterates over a copy so that removing from entries does not disturb the loop with a
        // ConcurrentModificationException.
        for (IClasspathEntry entry : new ArrayList<>(entries)) {
            if (entriesEqualByPath(entry, classpathEntry, numberOfSegments)) {
                entries.remove(entry);
            }
        }
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), progressMonitor);
        javaProject.getProject().refreshLocal(IResource.DEPTH_ONE, progressMonitor);
    }

    public static boolean entriesEqualByPath(IClasspathEntry aEntry, IClasspathEntry anotherEntry, int numberOfSegments) {
        IPath aPath = aEntry.getPath();
        IPath anotherPath = anotherEntry.getPath();
        return pathEquals(aPath, anotherPath, numberOfSegments);
    }

    /**
     * Two null paths are equal, and a single null path is not. If the shorter path has fewer than
     * numberOfSegments segments, the paths match only when their lengths are equal and all
     * segments agree. Otherwise only the first numberOfSegments segments are compared.
     */
    private static boolean pathEquals(IPath aPath, IPath anotherPath, int numberOfSegments) {
        if (aPath == null && anotherPath == null)
            return true;

        if (aPath == null && anotherPath != null || aPath != null && anotherPath == null)
            return false;

        int minSegmentCount = Math.min(aPath.segmentCount(), anotherPath.segmentCount());

        // Example with numberOfSegments 4: "C/ext" and "C/ext" recurse with 2 and are equal.
        // "C/ext" and "C/ext/1.1.0" have different lengths and are unequal.
        if (minSegmentCount < numberOfSegments) {
            if (aPath.segmentCount() == anotherPath.segmentCount()) {
                return pathEquals(aPath, anotherPath, minSegmentCount);
            } else {
                return false;
            }
        } else {
            // Here minSegmentCount is at least numberOfSegments, so exactly numberOfSegments
            // segments are compared. With 2, "C/ext/1.1.0/a.jar" equals "C/ext/2.0/b.jar".
            for (int i = 0; i < Math.min(minSegmentCount, numberOfSegments); i++) {
                if (!aPath.segment(i).equals(anotherPath.segment(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The container entry is built only to carry containerId's path into the path comparison. No
     * progress monitor is passed.
     */
    public static void removeClasspathEntry(IPath containerId, IJavaProject javaProject,
                                            int numberOfSegments)
            throws CoreException {
        IClasspathEntry classpathEntry = JavaCore.newContainerEntry(containerId, false);
        removeClasspathEntry(javaProject, classpathEntry, null, numberOfSegments);
    }

    /**
     * Appends newContainer at the end without checking for an equal entry already present.
     * progressMonitor must not be null, because beginTask is called on it directly.
     */
    public static void addNewClasspathEntry(IJavaProject javaProject, IClasspathEntry newContainer,
                                            IProgressMonitor progressMonitor)
            throws JavaModelException {
        progressMonitor.beginTask("Adding new classpath entry to project: " + javaProject.getProject().getName(), 100);

        try {
            IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
            progressMonitor.worked(50);
            // ArrayUtils.add returns a new array one element longer, with newContainer last. The
            // original array is left as it was.
            classpathEntries = (IClasspathEntry[]) ArrayUtils.add(classpathEntries, newContainer);
            javaProject.setRawClasspath(classpathEntries, progressMonitor);
            progressMonitor.worked(50);
        } finally {
            // Runs even when getRawClasspath or setRawClasspath throws, so the monitor's task is
            // always closed.
            progressMonitor.done();
        }
    }

    /**
     * Mule extension container ids are initialised by
     * ExternalContributionClasspathContainerInitializer. Any other id uses the initializer
     * registered for its first segment, and nothing happens if none is registered.
     */
    public static void reinitializeClasspathContainer(IJavaProject muleProject, IPath muleClasspathContainerId)
            throws CoreException {
        if (CoreUtils.isMuleExtensionContainer(muleClasspathContainerId))
        {
            ExternalContributionClasspathContainerInitializer externalContributionClasspathContainerInitializer =
                new ExternalContributionClasspathContainerInitializer();
            externalContributionClasspathContainerInitializer
                .initialize(muleClasspathContainerId, muleProject);
        } else {
            ClasspathContainerInitializer classpathContainerInitializer = JavaCore
                .getClasspathContainerInitializer(muleClasspathContainerId.segment(0));
            if (classpathContainerInitializer != null) {
                classpathContainerInitializer.initialize(muleClasspathContainerId, muleProject);
            }
        }
    }

    /**
     * Checks the raw classpath at the default depth of MIN_NUMBER_SEGMENTS_FOR_MULE_LIB segments.
     */
    public static boolean isClasspathEntryInProject(IPath id, IJavaProject javaProject) throws JavaModelException {
        return isClasspathEntryInProject(id, javaProject.getRawClasspath());
    }

    public static boolean isClasspathEntryInProject(IClasspathContainer container, IJavaProject javaProject)
            throws JavaModelException {
        return isClasspathEntryInProject(container.getPath(), javaProject);
    }

    /*
     * Minimal number of segments in path to consider it a Mule classpath entry We required at least a builder identification,
     * extension name, extension qualifier, lib name
     *
     * Example path: "org.mule.tooling.core.MULE_EXT_CONTAINER/custom-extension/1.1.0/custom-0.8.4.jar"
     */

    public static boolean isClasspathEntryInProject(IPath id, IClasspathEntry[] resolvedClasspath) {
        return isClasspathEntryInProject(id, resolvedClasspath, MIN_NUMBER_SEGMENTS_FOR_MULE_LIB);
    }

    /**
     * resolvedClasspath must not be null. The method returns true at the first entry whose path
     * matches id under pathEquals.
     */
    public static boolean isClasspathEntryInProject(IPath id, IClasspathEntry[] resolvedClasspath,
                                                    int numberOfSegments) {
        for (IClasspathEntry classpathEntry : resolvedClasspath) {
            if (pathEquals(id, classpathEntry.getPath(), numberOfSegments)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first attribute with the JDT library-path name is used; later ones are ignored. The
     * result is an absolute directory path, or null when there is no such attribute, the path
     * cannot be resolved, or it is not a directory.
     */
    public static String getAssociatedNativeLibraryPath(IClasspathAttribute[] extraAttributes, IJavaProject javaProject) {
        if (extraAttributes != null) {
            for (IClasspathAttribute classpathAttribute : extraAttributes) {
                if (JavaRuntime.CLASSPATH_ATTR_LIBRARY_PATH_ENTRY.equals(classpathAttribute.getName())) {
                    String pathStr = new Path(classpathAttribute.getValue()).toOSString();
                    File path = new File(pathStr);
                    // A value that does not exist as given is read as a workspace project name
                    // followed by a path inside that project. For example, "app/native" becomes
                    // project "app" plus "native".
                    if (!path.exists()) {
                        int idxOfFileSeparator = pathStr.indexOf(File.separator);
                        String projectName = null;
                        String nativeLibRelativePath = null;
                        // An index of 0 means a leading separator, as in "/opt/native". The whole
                        // string then becomes projectName, its two segments fail the next check,
                        // and no project lookup is made.
                        if (idxOfFileSeparator > 0) {
                            projectName = pathStr.substring(0, idxOfFileSeparator);
                            nativeLibRelativePath = pathStr.substring(idxOfFileSeparator + 1);
                        } else {
                            projectName = pathStr;
                            nativeLibRelativePath = "";
                        }
                        if (new Path(projectName).segmentCount() == 1) {
                            IProject project = javaProject.getProject().getWorkspace().getRoot().getProject(projectName);
                            if (project.exists()) {
                                IPath rawLocation = project.getRawLocation();
                                // The raw location is preferred, with a fall back to getLocation
                                // when it is null.
                                IPath location = rawLocation != null ? rawLocation : project.getLocation();
                                path = new File(location + File.separator + nativeLibRelativePath);
                            }
                        }
                        if (!path.exists()) {
                            MuleCorePlugin.logWarning("Cannot define absolute native library path from value [" + pathStr
                                + "]. Please check your project classpath configuration as the operation you are trying to execute may fail.",
                                                      null);
                            return null;
                        }
                    }
                    // An existing regular file is rejected, so only folders are reported as native
                    // library paths.
                    if (!path.isDirectory()) {
                        return null;
                    }
                    return path.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * The HashSet drops a duplicate natureId, but it does not keep the original nature order. The
     * new set is applied to the description only when the workspace validates it with code OK. The
     * description is changed in memory only.
     */
    public static boolean addNatureId(IProjectDescription description, String natureId) {
        Set<String> natures = new HashSet<String>(Arrays.asList(description.getNatureIds()));
        natures.add(natureId);
        String[] newNatures = natures.toArray(new String[natures.size()]);
        IStatus status = ResourcesPlugin.getWorkspace().validateNatureSet(newNatures);
        boolean success = status.getCode() == IStatus.OK;
        if (success) {
            description.setNatureIds(newNatures);
        }
        return success;
    }

    /**
     * Removes the first occurrence of natureId without validating the remaining set, and makes no
     * change when the id is absent.
     */
    public static void removeNatureId(IProjectDescription description, String natureId) {
        List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
        natures.remove(natureId);
        String[] newNatures = natures.toArray(new String[natures.size()]);
        description.setNatureIds(newNatures);
    }

    /**
     * Looks for an existing source entry with the folder's project-relative path and adds one
     * through modifyClasspath only if none is found. A failure while adding returns a CANCEL
     * status, while a failure reading the raw classpath is thrown.
     */
    public static IStatus ensureFolderIsASourceFolder(final IMuleProject muleProject, final IFolder folder)
            throws JavaModelException {
        boolean found = false;
        IPath path = new Path(folder.getProjectRelativePath().toString());
        IJavaProject javaProject = muleProject.getJavaProject();
        for (IClasspathEntry entry : javaProject.getRawClasspath()) {
            // Example: entry path "/app/src/main/java" relative to project path "/app" gives
            // "src/main/java", which is then compared with the folder's path.
            IPath projectRelativeEntryPath = entry.getPath().makeRelativeTo(javaProject.getPath());
            if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && projectRelativeEntryPath.equals(path)) {
                found = true;
                break;
            }
        }
        if (!found) {
            try {
                IPath entryPath = javaProject.getPath().append(folder.getProjectRelativePath());
                final IClasspathEntry entry = JavaCore.newSourceEntry(entryPath);
                muleProject.modifyClasspath(entries -> {
                    entries.add(entry);
                }, new NullProgressMonitor());
            } catch (JavaModelException e) {
                return new Status(IStatus.CANCEL, "org.mule.tooling.core",
                        "There was a problem setting " + path + " as a source folder for project " + muleProject.getName());
            }
        }
        return Status.OK_STATUS;
    }

    public static void setResourceAsDerived(IResource resource) {
        try {
            // Passes a null monitor. Any failure is logged as an error and not rethrown.
            resource.setDerived(true, null);
        } catch (Exception e) {
            MuleCorePlugin.logError("Error setting resource " + resource.getName() + " as derived", e);
        }
    }

    /**
     * libName is a regular expression matched against whole file names. Searches start from the
     * raw classpath, and errors are logged and turned into null.
     */
    public static IPath findMatchInClasspath(String libName, IMuleProject project, PathFilter pathFilter) {
        try {

            IJavaProject javaProject = project.getJavaProject();
            IClasspathEntry[] resolvedClasspath = javaProject.getRawClasspath();
            return findInClasspath(libName, resolvedClasspath, project, pathFilter);
        } catch (Exception e) {
            MuleCorePlugin.logError("Error searching classpath entry matching " + libName + " in classpath", e);
        }
        return null;
    }

    /**
     * Depth-first search that stops at the first path the filter maps to a present value.
     * Container entries are searched recursively, variable entries are resolved through CoreUtils,
     * and library entries are resolved only when their file name already matches. Other entry
     * kinds are skipped.
     */
    private static IPath findInClasspath(String partialName, IClasspathEntry[] resolvedClasspath, IMuleProject project,
                                         PathFilter pathFilter)
            throws JavaModelException {
        if (partialName == null || resolvedClasspath == null) {
            return null;
        }

        for (IClasspathEntry resolvedEntry : resolvedClasspath) {
            if (resolvedEntry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                IClasspathContainer classpathContainer = JavaCore.getClasspathContainer(resolvedEntry.getPath(),
                                                                                       project.getJavaProject());
                if (classpathContainer != null) {
                    IPath foundInContainer =
                        findInClasspath(partialName, classpathContainer.getClasspathEntries(), project, pathFilter);
                    if (foundInContainer != null) {
                        return foundInContainer;
                    }
                }
            } else {
                IPath absolutePath = null;
                if (resolvedEntry.getEntryKind() == IClasspathEntry.CPE_VARIABLE) {
                    absolutePath = CoreUtils.getPathForVariableClasspathEntry(resolvedEntry);
                } else if (resolvedEntry.getEntryKind() == IClasspathEntry.CPE_LIBRARY &&
                        getLibFileName(resolvedEntry).matches(partialName)) {
                    absolutePath = CoreUtils.getPathForLibraryClasspathEntry(resolvedEntry, project.getJavaProject());
                }

                if (absolutePath != null) {
                    File file = absolutePath.toFile();
                    if (file.isFile()) {
                        String entryName = file.getName();
                        // Checked again because variable entries reach this point without the name
                        // pre-check that library entries receive.
                        if (entryName.matches(partialName)) {
                            Optional<IPath> mapped = pathFilter.apply(absolutePath);
                            if (mapped.isPresent()) {
                                return mapped.get();
                            }
                        }
                    } else {
                        // Any resolved path that is not a regular file is treated as a folder, and
                        // only its direct children are examined.
                        IPath foundInFolder = checkFilesInFolder(partialName, file, pathFilter);
                        if (foundInFolder != null) {
                            return foundInFolder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the path's last segment. When that is not a .jar and the entry has attributes, it uses
     * the part of the library-path attribute value after its last OS separator instead. For
     * example, "lib/native" gives "native".
     */
    private static String getLibFileName(IClasspathEntry resolvedEntry) {
        String libFileName = resolvedEntry.getPath().lastSegment();
        if (!libFileName.endsWith(".jar") && resolvedEntry.getExtraAttributes().length > 0) {
            for (IClasspathAttribute attribute : resolvedEntry.getExtraAttributes()) {
                if (JavaRuntime.CLASSPATH_ATTR_LIBRARY_PATH_ENTRY.equals(attribute.getName())) {
                    libFileName = attribute.getValue();
                    int separatorIndex = libFileName.lastIndexOf(File.separator);
                    if (separatorIndex > 0) {
                        libFileName = libFileName.substring(separatorIndex + 1);
                    }
                    break;
                }
            }
        }
        return libFileName;
    }

    /**
     * Scans only the immediate children of file, without recursion. It returns the first child
     * whose name matches the regex and that the filter maps to a present value.
     */
    private static IPath checkFilesInFolder(String groupIdRegex, File file, PathFilter pathFilter) {
        for (File entry : file.listFiles()) {
            String entryName = entry.getName();
            if (entryName.matches(groupIdRegex)) {
                IPath asPath = Path.fromOSString(entry.getAbsolutePath());
                Optional<IPath> mapped = pathFilter.apply(asPath);
                if (mapped.isPresent()) {
                    return mapped.get();
                }
            }
        }
        return null;
    }

    /**
     * True if any raw entry's first segment is the JRE container id. Containers are not expanded.
     */
    public static boolean hasAJavaRuntimeClasspathContainer(IJavaProject javaProject, IProgressMonitor progressMonitor)
            throws JavaModelException {
        List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
        return entries.stream().anyMatch(ProjectClasspathUtils::isJavaContainer);
    }

    /**
     * Returns the first raw JRE container entry, or an empty Optional if there is none.
     */
    public static java.util.Optional<IClasspathEntry> getJavaRuntimeClasspathContainer(IJavaProject javaProject,
                                                                                       IProgressMonitor progressMonitor)
            throws JavaModelException {
        List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
        return entries.stream().filter(ProjectClasspathUtils::isJavaContainer).findFirst();
    }

    /**
     * Appends the default JRE container entry without checking whether one is already there.
     * hasAJavaRuntimeClasspathContainer answers that question.
     */
    public static void addDefaultJavaRuntimeClasspathContainer(IJavaProject javaProject, IProgressMonitor progressMonitor)
            throws JavaModelException {
        List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
        entries.add(JavaRuntime.getDefaultJREContainerEntry());
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), progressMonitor);
    }

    /**
     * Asks each registered provider in turn until one returns a present path, and returns null if
     * none does. At least one provider must be registered, because next() runs before hasNext() is
     * checked.
     */
    public static IPath getSourceAttachment(IServerDefinition server, IPath jarLocation) {
        Optional<IPath> sourceAttachment = Optional.absent();
        Iterator<SourceAttachmentProvider> providers = SourceAttachmentProviderExtension.getProviders().iterator();
        do {
            sourceAttachment = providers.next().getSourceAttachment(jarLocation, server);
        } while (providers.hasNext() && !sourceAttachment.isPresent());

        return sourceAttachment.orNull();
    }

    /**
     * Creates an updated list ClasspathEntries only with the sources that has changed between two IClasspathContainer versions.
     * 
     * @param originalContainer
     * @param containerSuggestion with the same entries of originalContainer but updated source attachments
     * @return List of IClasspathEntries if some sources has changed. Otherwise, it'll return originalContainer entries instead of
     *         returning the same entries as contains as suggestion.
     */
    public static IClasspathEntry[] getUpdatedClasspathEntries(IClasspathContainer originalContainer,
                                                               IClasspathContainer containerSuggestion) {
        // The result keeps the original length and order. An entry is replaced only when the
        // suggestion holds an entry with the same path and sourcesChanged reports a source-only
        // change.
        IClasspathEntry[] originalEntries = originalContainer.getClasspathEntries();
        // Equivalent to new IClasspathEntry[originalEntries.length]; every slot is filled by the
        // loop below.
        IClasspathEntry[] newEntries = (IClasspathEntry[]) Array.newInstance(IClasspathEntry.class, originalEntries.length);

        // Map of updatedEntries entries mapped by its path. This path is how references the global location of the jars.
        Map<IPath, IClasspathEntry> updatedEntriesMap = mapByPath(containerSuggestion.getClasspathEntries());
        for (int i = 0; i < originalEntries.length; i++) {
            IClasspathEntry originalEntry = originalEntries[i];
            // Null when the suggestion has no entry with this path; the original entry is then
            // kept.
            IClasspathEntry updatedEntry = updatedEntriesMap.get(originalEntry.getPath());

            // Consider this updated entry if some of the entries has changed.
            boolean considerUpdatedEntry = updatedEntry != null && sourcesChanged(originalEntry, updatedEntry);

            // If some of the entries has changed, we consider the updated entry. Otherwise, we continue with the original one to
            // avoid updating the container if nothing has changed.
            newEntries[i] = considerUpdatedEntry ? updatedEntry : originalEntry;
        }
        return newEntries;
    }

    /**
     * This method determines if two IClasspathEntry has different values.
     * 
     * WARNING: this method compares only some of the classpath entries fields.
     * 
     * @param original
     * @param updated
     * @return true if some of the fields of the entry has changed. Otherwise, it returns false.
     */
    public static boolean sourcesChanged(IClasspathEntry original, IClasspathEntry updated) {
        // Returns true only when the source attachment path differs and the entry kind, content
        // kind, path and source root path are all equal. An entry whose root path also changed
        // therefore gives false.
        boolean equalsButSources = true;
        equalsButSources = equalsButSources & !nullSafeEquals(original.getSourceAttachmentPath(), updated
            .getSourceAttachmentPath());
        // The non-short-circuit & evaluates every comparison, but the result is the same as a
        // chain of && checks.
        equalsButSources = equalsButSources & (original.getEntryKind() == updated.getEntryKind());
        equalsButSources = equalsButSources & (original.getContentKind() == updated.getContentKind());
        equalsButSources = equalsButSources & nullSafeEquals(original.getPath(), updated.getPath());
        equalsButSources = equalsButSources & nullSafeEquals(original.getSourceAttachmentRootPath(), updated
            .getSourceAttachmentRootPath());
        return equalsButSources;
    }

    /**
     * Compares two objects using Object.equals(Object) method. We consider null object as equal to null.
     * 
     * @param object1
     * @param object2
     * @return true if both objects are null or if object1 equals(Object) object2. Otherwise, it returns false.
     */
    private static <T> boolean nullSafeEquals(T object1, T object2) {

        return object1 != null ? object1.equals(object2) : object2 == null;
    }

    /**
     * @param entries
     * @return map with path and IClasspathEntry per path.
     */
    public static Map<IPath, IClasspathEntry> mapByPath(IClasspathEntry[] entries) {
        // Collectors.toMap throws IllegalStateException if two entries share a path, so every
        // entry in containerSuggestion must have a distinct path.
        return Arrays.stream(entries).collect(Collectors.toMap(IClasspathEntry::getPath, Function.identity()));
    }

    /**
     * Determines if a IClasspathEntry represents a Java classpath container.
     * 
     * @param entry
     * @return true if the given entry represents a Java classpath container, false otherwise.
     */
    public static boolean isJavaContainer(IClasspathEntry entry) {
        IPath path = entry.getPath();
        // An empty path gives false, because segment(0) is only read when there is at least one
        // segment.
        if (path.segmentCount() > 0 && JavaRuntime.JRE_CONTAINER.equals(path.segment(0))) {

            return true;
        }
        return false;
    }

    /**
     * Combines modify rules for the project and for JDT's external folders project into one
     * MultiRule. A job holding it blocks other jobs that would change either resource while the
     * classpath is being rewritten.
     */
    public static ISchedulingRule getClasspathModificationRule(IJavaProject javaProject) {
        IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
        return new MultiRule(new ISchedulingRule[] {ruleFactory.modifyRule(javaProject.getProject()),
                ruleFactory.modifyRule(JavaModelManager.getExternalManager().getExternalFoldersProject())});
    }

}
