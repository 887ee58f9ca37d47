/*
 * Listens to JDT Java element change events, finds the deltas that touch a project's classpath,
 * and turns jar and zip roots added to or removed from a Mule project's classpath into event bus
 * notifications. elementChanged walks the delta tree through processDelta and processChildren
 * until it reaches a classpath-changed delta. It then runs onMuleClasspathChanged inside
 * StudioDesignContextRunner for the owning Mule project. Each affected root is classified as a
 * Mule extension, an API spec or a generic jar. Extensions and specs mark their classpath
 * containers initialized when added, and fire removal events only while their container is not
 * initializing.
 */
package org.mule.tooling.core.event;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.MavenConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.ApiSpecClasspathContainer;
import org.mule.tooling.core.runtime.ClasspathContainerConfigurer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.StudioContextLazyValue;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.tooling.utils.eventbus.IEventHandler;

@SuppressWarnings("restriction")
public class ClasspathEventsListener implements IElementChangedListener {

    /**
     * Direction of a classpath change; removals and additions are gathered in separate lists and
     * handled in separate passes.
     */
    private enum ChangeType {
        ADDED,
        REMOVED
    }

    /**
     * Both collaborators come from the studio context through getOrCompute in the accessors below
     * rather than being passed in, so code here should use getEventBus and getClasspathConfigurer
     * instead of the fields.
     */
    private StudioContextLazyValue<EventBus> eventBus = new StudioContextLazyValue<>(EventBus.class);
    private StudioContextLazyValue<ClasspathContainerConfigurer> classpathConfigurer = new StudioContextLazyValue<>(ClasspathContainerConfigurer.class);

    private EventBus getEventBus() {
        return eventBus.getOrCompute();
    }

    private ClasspathContainerConfigurer getClasspathConfigurer() {
        return classpathConfigurer.getOrCompute();
    }

    @Override
    public void elementChanged(final ElementChangedEvent event) {
        IJavaElementDelta delta = event.getDelta();
        try {
            // Starts the walk at the root delta with no inherited classpath change; a
            // CoreException from the walk is logged together with the full delta text instead of
            // being thrown back to JDT.
            processDelta(delta, false);
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was an error while processing a Java event: \n" + delta.toString(), e);
        }
    }

    private void processDelta(IJavaElementDelta delta, boolean classpathChanged) throws CoreException {
        // The mask ORs three flags, so hasFlag is true if any one of them is set. A delta reached
        // from a parent flagged F_RESOLVED_CLASSPATH_CHANGED arrives with classpathChanged true
        // and is handled here without its own flags being checked.
        if (classpathChanged || hasFlag(delta, IJavaElementDelta.F_CLASSPATH_CHANGED | IJavaElementDelta.F_ADDED_TO_CLASSPATH | IJavaElementDelta.F_REMOVED_FROM_CLASSPATH)) {
            processClasspathChangedDelta(delta);
        } else {
            if (hasFlag(delta, IJavaElementDelta.F_CHILDREN)) {
                // In this branch classpathChanged is always false, so the children inherit true
                // exactly when this delta has F_RESOLVED_CLASSPATH_CHANGED.
                processChildren(delta, classpathChanged || hasFlag(delta, IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED));
            }
        }
    }

    /**
     * Returns at most one name: the else-if chain stops at the first set flag in the order
     * checked, so a delta with both F_CHILDREN and F_CONTENT yields only F_CHILDREN, and
     * F_CLASSPATH_CHANGED wins over every other flag.
     */
    protected List<String> getFlags(IJavaElementDelta delta) throws CoreException {
        List<String> flags = new LinkedList<String>();
        if (hasFlag(delta, IJavaElementDelta.F_CLASSPATH_CHANGED)) {
            flags.add("F_CLASSPATH_CHANGED");
        } else if (hasFlag(delta, IJavaElementDelta.F_CHILDREN)) {
            flags.add("F_CHILDREN");
        } else if (hasFlag(delta, IJavaElementDelta.F_ADDED_TO_CLASSPATH)) {
            flags.add("F_ADDED_TO_CLASSPATH");
        } else if (hasFlag(delta, IJavaElementDelta.F_ANNOTATIONS)) {
            flags.add("F_ANNOTATIONS");
        } else if (hasFlag(delta, IJavaElementDelta.F_ARCHIVE_CONTENT_CHANGED)) {
            flags.add("F_ARCHIVE_CONTENT_CHANGED");
        } else if (hasFlag(delta, IJavaElementDelta.F_AST_AFFECTED)) {
            flags.add("F_AST_AFFECTED");
        } else if (hasFlag(delta, IJavaElementDelta.F_CATEGORIES)) {
            flags.add("F_CATEGORIES");
        } else if (hasFlag(delta, IJavaElementDelta.F_CLASSPATH_REORDER)) {
            flags.add("F_CLASSPATH_REORDER");
        } else if (hasFlag(delta, IJavaElementDelta.F_CLOSED)) {
            flags.add("F_CLOSED");
        } else if (hasFlag(delta, IJavaElementDelta.F_CONTENT)) {
            flags.add("F_CONTENT");
        } else if (hasFlag(delta, IJavaElementDelta.F_FINE_GRAINED)) {
            flags.add("F_FINE_GRAINED");
        } else if (hasFlag(delta, IJavaElementDelta.F_MODIFIERS)) {
            flags.add("F_MODIFIERS");
        } else if (hasFlag(delta, IJavaElementDelta.F_MOVED_FROM)) {
            flags.add("F_MOVED_FROM");
        } else if (hasFlag(delta, IJavaElementDelta.F_MOVED_TO)) {
            flags.add("F_MOVED_TO");
        } else if (hasFlag(delta, IJavaElementDelta.F_OPENED)) {
            flags.add("F_OPENED");
        } else if (hasFlag(delta, IJavaElementDelta.F_PRIMARY_RESOURCE)) {
            flags.add("F_PRIMARY_RESOURCE");
        } else if (hasFlag(delta, IJavaElementDelta.F_PRIMARY_WORKING_COPY)) {
            flags.add("F_PRIMARY_WORKING_COPY");
        } else if (hasFlag(delta, IJavaElementDelta.F_REMOVED_FROM_CLASSPATH)) {
            flags.add("F_REMOVED_FROM_CLASSPATH");
        } else if (hasFlag(delta, IJavaElementDelta.F_REORDER)) {
            flags.add("F_REORDER");
        } else if (hasFlag(delta, IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED)) {
            flags.add("F_RESOLVED_CLASSPATH_CHANGED");
        } else if (hasFlag(delta, IJavaElementDelta.F_SOURCEATTACHED)) {
            flags.add("F_SOURCEATTACHED");
        } else if (hasFlag(delta, IJavaElementDelta.F_SOURCEDETACHED)) {
            flags.add("F_SOURCEDETACHED");
        } else if (hasFlag(delta, IJavaElementDelta.F_SUPER_TYPES)) {
            flags.add("F_SUPER_TYPES");
        }
        return flags;
    }

    private void processClasspathChangedDelta(final IJavaElementDelta delta) throws CoreException {
        IJavaElement changedElement = delta.getElement();
        // instanceof is false for a null project, so elements outside any Java project are
        // skipped, and getMuleProject can cast without failing.
        if (changedElement.getJavaProject() instanceof IJavaProject) {
            final IMuleProject muleProject = getMuleProject(changedElement.getJavaProject());
            // Null means the Java project is not a Mule project, and the delta is ignored.
            if (muleProject != null) {
                // The delta handed on may be a project delta or a child delta reached through
                // processChildren, not only a project-level one.
                StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        onMuleClasspathChanged(muleProject, delta);
                        return null;
                    }

                }, muleProject);
            }
        }
    }

    /**
     * The argument must be an IJavaProject; the only caller passes changedElement.getJavaProject()
     * after an instanceof check.
     */
    private IMuleProject getMuleProject(IJavaElement changedElement) throws CoreException {
        IJavaProject javaProject = (IJavaProject) changedElement;
        IMuleProject muleProject = MuleRuntime.create(javaProject.getProject());
        return muleProject;
    }

    private void onMuleClasspathChanged(IMuleProject muleProject, IJavaElementDelta projectDelta) {
        // Only direct children are inspected, one level below the given delta.
        IJavaElementDelta[] affectedChildren = projectDelta.getAffectedChildren();
        List<IJavaElementDelta> removedChildren = new ArrayList<>();
        List<IJavaElementDelta> addedChildren = new ArrayList<>();
        // classifyDeltas takes the removed list before the added list, while classifyDelta takes
        // them the other way round; keep the argument order aligned when editing either.
        classifyDeltas(projectDelta, affectedChildren, removedChildren, addedChildren);

        // Removals are handled before additions, so when a root is replaced within one delta its
        // removal is processed first.
        onMuleClasspathChangedEvent(muleProject, removedChildren, ChangeType.REMOVED);
        onMuleClasspathChangedEvent(muleProject, addedChildren, ChangeType.ADDED);
    }

    private void classifyDeltas(IJavaElementDelta rootDelta, IJavaElementDelta[] deltas, List<IJavaElementDelta> removedChildren,
            List<IJavaElementDelta> addedChildren) {
        // The root delta is classified as well, so a delta that is itself an added or removed root
        // is handled, not only its children.
        classifyDelta(rootDelta, addedChildren, removedChildren);
        for (int i = 0; i < deltas.length; i++) {
            IJavaElementDelta delta = deltas[i];
            classifyDelta(delta, addedChildren, removedChildren);
        }
    }

    private void classifyDelta(IJavaElementDelta delta, List<IJavaElementDelta> addedChildren, List<IJavaElementDelta> removedChildren) {
        // The added test wins: a delta of kind ADDED that also carries F_REMOVED_FROM_CLASSPATH
        // goes to the added list. A REMOVED kind without F_REMOVED_FROM_CLASSPATH lands in neither
        // list.
        if (delta.getKind() == IJavaElementDelta.ADDED || hasFlag(delta, IJavaElementDelta.F_ADDED_TO_CLASSPATH)) {
            addedChildren.add(delta);
        } else if (hasFlag(delta, IJavaElementDelta.F_REMOVED_FROM_CLASSPATH)) {
            removedChildren.add(delta);
        }
    }

    private void onMuleClasspathChangedEvent(IMuleProject muleProject, List<IJavaElementDelta> affectedChildren, ChangeType changeType) {
        for (IJavaElementDelta delta : affectedChildren) {
            IJavaElement element = delta.getElement();
            // Elements that do not adapt to a package fragment root give null and are skipped.
            IPackageFragmentRoot affectedJar = (IPackageFragmentRoot) element.getAdapter(IPackageFragmentRoot.class);
            // The suffix test is case-sensitive: lib.jar and lib.zip pass, while lib.JAR and class
            // folders do not.
            if (affectedJar != null && (affectedJar.getElementName().endsWith(".jar") || affectedJar.getElementName().endsWith(".zip"))) {
                processJarEvent(muleProject, affectedJar, changeType);
            }
        }
    }

    private void processJarEvent(IMuleProject muleProject, IPackageFragmentRoot affectedJar, ChangeType changeType) {
        // A root counts as an extension when its file name matches an external module's
        // contribution jar. Otherwise it is checked as an API spec, and failing that it is treated
        // as a generic jar.
        MuleExtension muleExtension = getCorrespondingMuleExtension(muleProject, affectedJar);

        if (muleExtension != null) {
            // Mule Extension
            if (ChangeType.REMOVED.equals(changeType) && !isInitializing(muleExtension, muleProject)) {
                fireEvent(new ExtensionRemovedEvent(muleExtension, muleProject));
            } else if (ChangeType.ADDED.equals(changeType)) {
                // An added extension jar marks its user library container, keyed by the extension
                // qualifier, as initialized for the project.
                getClasspathConfigurer().containerInitialized(MuleUserLibraryClasspathContainer.getContainerPath(muleExtension.getQualifier()), muleProject.getJavaProject());
            }
        } else {
            // Only reached for jars that match no extension; the Maven dependency is derived from
            // the jar's path.
            Optional<MavenDependency> apiSpecDependency = getCorrespondingApiSpec(muleProject, affectedJar);
            if (apiSpecDependency.isPresent()) {
                // API Spec
                if (ChangeType.REMOVED.equals(changeType) && !isInitializing(apiSpecDependency.get(), muleProject)) {
                    fireEvent(new ApiSpecRemovedEvent(apiSpecDependency.get(), muleProject));
                } else if (ChangeType.ADDED.equals(changeType)) {
                    getClasspathConfigurer().containerInitialized(ApiSpecClasspathContainer.getContainerPath(apiSpecDependency.get()), muleProject.getJavaProject());
                }
            } else {
                // Generic Jar
                if (ChangeType.ADDED.equals(changeType)) {
                    // An added generic jar is accepted when it is external to the workspace, or
                    // when it exists and matches a resolved non-runtime classpath entry of an
                    // application project.
                    if (affectedJar.isExternal() || (affectedJar.exists() && isUserLibrary(affectedJar, muleProject))) {

                        IPath m2repoPath = new Path(MavenConfiguration.instance().getLocalRepositoryPath());
                        IPath jarPath = affectedJar.getPath();
                        // Example: with the local repository at /repo and a jar at
                        // /repo/g/a/1.0/a-1.0.jar the prefix test is true and the dependency is
                        // read from the path; a jar elsewhere goes straight to the JarAddedEvent.
                        if (m2repoPath.isPrefixOf(jarPath)) {
                            MavenDependency dependencyFromPath = MavenUtils.getDependencyFromPath(jarPath.toFile());
                            // Only for mule plugins
                            if (MavenUtils.isMulePlugin(dependencyFromPath)) {
                                IPath containerPath = MuleUserLibraryClasspathContainer.getContainerPath(MavenUtils.getGAV(dependencyFromPath));
                                getClasspathConfigurer().containerInitialized(containerPath, muleProject.getJavaProject());
                            }
                        }
                        // Fired for every accepted added jar, whether or not it came from the
                        // Maven repository.
                        fireEvent(new JarAddedEvent(getRealFileFromFragment(affectedJar), muleProject));
                    }
                } else if (ChangeType.REMOVED.equals(changeType) && isUserLibraryFile(affectedJar, muleProject)) {
                    fireEvent(new JarRemovedEvent(getRealFileFromFragment(affectedJar), muleProject));
                }
            }
        }
    }

    private Optional<MavenDependency> getCorrespondingApiSpec(IMuleProject muleProject, IPackageFragmentRoot affectedJar) {
        Optional<MavenDependency> mavenDep = Optional.empty();
        // Every non-extension jar goes through this path-based lookup; the result is present only
        // for API spec or AsyncAPI spec dependencies.
        MavenDependency dependencyFromPath = MavenUtils.getDependencyFromPath(affectedJar.getPath().toFile());
        if (MavenUtils.isApiSpec(dependencyFromPath) || MavenUtils.isAsyncApiSpec(dependencyFromPath)) {
            mavenDep = Optional.of(dependencyFromPath);
        }

        return mavenDep;
    }

    /**
     * The overloads map an extension to its user library container path and a Maven dependency to
     * its API spec container path. Each then asks the configurer whether that container is still
     * initializing for the project.
     */
    private boolean isInitializing(MuleExtension muleExtension, IMuleProject muleProject) {
        return isInitializing(MuleUserLibraryClasspathContainer.getContainerPath(muleExtension.getQualifier()), muleProject);
    }

    private boolean isInitializing(MavenDependency mavenDep, IMuleProject muleProject) {
        return getClasspathConfigurer().isContainerInitializing(ApiSpecClasspathContainer.getContainerPath(mavenDep), muleProject.getJavaProject());
    }
    private boolean isInitializing(IPath classpathPath, IMuleProject muleProject) {
        return getClasspathConfigurer().isContainerInitializing(classpathPath, muleProject.getJavaProject());
    }


    /**
     * True only for application projects and only for non-test archives that sit in no known Mule
     * runtime and are not external contribution dependency libs; every other project kind gives
     * false.
     */
    private boolean isUserLibraryFile(IPackageFragmentRoot affectedJar, IMuleProject muleProject) {
        boolean isUserLibraryFile = false;
        if (MuleProjectKind.APPLICATION.equals(muleProject.getKind())) {
            IMuleApplicationProject muleApplicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
            if (!muleApplicationProject.isTestResource(affectedJar.getResource())) {
                isUserLibraryFile = affectedJar.isArchive() && !isInMuleRuntime(affectedJar) && !CoreUtils.isMuleExternalContributionDependencyLib(affectedJar.getPath());
            }
        }
        return isUserLibraryFile;
    }

    /**
     * Compares the jar path with the resolved path of each non-runtime classpath entry and stops
     * at the first match. Non-application projects and test resources give false, and a
     * CoreException is logged and also yields false.
     */
    private boolean isUserLibrary(IPackageFragmentRoot affectedJar, IMuleProject muleProject) {
        boolean isUserLibrary = false;
        try {
            if (MuleProjectKind.APPLICATION.equals(muleProject.getKind())) {
                IMuleApplicationProject muleApplicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
                if (!muleApplicationProject.isTestResource(affectedJar.getResource())) {
                    IPath path = affectedJar.getPath();
                    List<IClasspathEntry> nonMuleRuntimeClasspathEntries = CoreUtils.getNonMuleRuntimeClasspathEntries(muleProject);
                    for (IClasspathEntry iClasspathEntry : nonMuleRuntimeClasspathEntries) {
                        if (JavaCore.getResolvedClasspathEntry(iClasspathEntry).getPath().equals(path)) {
                            isUserLibrary = true;
                            break;
                        }
                    }
                }
            }
        } catch (CoreException e) {
            MuleCorePlugin.logError("Error while checking user libraries...", e);
        }
        return isUserLibrary;
    }

    /**
     * Makes two lookups: first the first external module (test editing scope) whose contribution
     * jar equals the jar's file name, then the first declared extension whose qualifier equals
     * that module's id. Returns null if either lookup finds nothing.
     */
    private MuleExtension getCorrespondingMuleExtension(IMuleProject muleProject, IPackageFragmentRoot addedJar) {
        String jarName = addedJar.getPath().lastSegment();
        List<ExternalContributionMuleModule> projectExternalModules = muleProject.getModuleManager(EditingScope.TEST).getExternalModules();
        return projectExternalModules
                .stream()
                .filter(module -> jarName.equals(module.getContributionJar()))
                .findFirst()
                .flatMap(
                        module -> muleProject.getDeclaredExtensions().stream().filter(ext -> ext.getQualifier().equals(module.getId())).findFirst())
                .orElse(null);
    }

    private void fireEvent(IEvent<? extends IEventHandler> event) {
        getEventBus().fireEvent(event);
    }


    /**
     * Each child is walked with the same inherited flag. With true, the child goes straight to
     * classpath handling and processDelta does not descend below it.
     */
    private void processChildren(IJavaElementDelta delta, boolean classpathChanged) throws CoreException {
        for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
            processDelta(childDelta, classpathChanged);
        }
    }

    /**
     * Bitwise test, true when any bit of flag is set in the delta's flags, so a mask of several
     * flags means any of them.
     */
    private boolean hasFlag(IJavaElementDelta delta, int flag) {
        if ((delta.getFlags() & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A jar counts as part of a Mule runtime when the server manager finds a server whose location
     * contains its OS path.
     */
    private boolean isInMuleRuntime(IPackageFragmentRoot jar) {
        Optional<IServerDefinition> containingServer = MuleCorePlugin.getServerManager().getContainingServer(jar.getPath().toOSString());
        return containingServer.isPresent();
    }

    /**
     * A null root gives null. Workspace roots resolve through the resource's raw location to a
     * file on disk, while external roots already carry a file system path.
     */
    private static File getRealFileFromFragment(IPackageFragmentRoot jar) {
        File realFile = null;
        if (jar != null) {
            if (!jar.isExternal()) {
                realFile = jar.getResource().getRawLocation().toFile();
            } else {
                realFile = jar.getPath().toFile();
            }
        }
        return realFile;
    }


}
