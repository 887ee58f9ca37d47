/*
 * Edits the raw classpath of Eclipse Java projects: it adds container entries at the front,
 * removes container or project entries by comparing paths, and adds or removes project references
 * to domain projects. Every edit goes through modifyClasspath, which holds a per-project
 * scheduling rule while a caller-supplied consumer edits a mutable copy of the raw classpath, then
 * drops repeated paths and writes the result back. Before removing an API spec or connector entry,
 * the code records an identifier in a synchronized set, which consumeExpectedRemoveEvent removes
 * again. The project-dependency methods log CoreException instead of throwing it, then refresh the
 * Mule project.
 */
package org.mule.tooling.core.dependencymanagement;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.ApiSpecClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ExternalMuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.ProjectLibsClasspathContainer;
import org.mule.tooling.model.project.MuleExtension;

/**
 * Adds or removes entries to the project classpath file
 *
 */
public class EclipseDependencyManager {

    public static final String REMOVE_DEPENDENCY_JOB_TITLE = "Removing %s dependencies from the project classpath...";

    /**
     * Ids of removals started here, held as plain strings; the synchronized wrapper makes each
     * single add or remove call thread-safe, and adding the same id twice keeps one copy.
     */
    private final Set<String> expectedRemoveEvents = Collections.synchronizedSet(new HashSet<>());

    /**
     * Consumes changes performed by a {@link EclipseDependencyManager}
     */
    public boolean consumeExpectedRemoveEvent(IdSupplier idSupplier) {
        // Set.remove returns true only if the id was present, so each recorded id is consumed at
        // most once; a second call with the same id returns false.
        return expectedRemoveEvents.remove(idSupplier.getId());
    }

    /**
     * Adds an entry to the list of consumable entries.
     */
    public void addExpectedRemoveEvent(IdSupplier idSupplier) {
        // The id string is computed now, by calling the supplier, and not when the event is later
        // consumed.
        expectedRemoveEvents.add(idSupplier.getId());
    }

    /**
     * The consumer edits the list in place; any return value it has is ignored. If the project is
     * not accessible, nothing is written and the method returns normally without an exception.
     */
    public void modifyClasspath(IJavaProject javaProject, Consumer<List<IClasspathEntry>> modifyClasspathFunction, IProgressMonitor monitor) throws JavaModelException {
        // Half of the 100 ticks cover the edit and half cover setRawClasspath.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

        subMonitor.beginTask("Adding new classpath entry to project: " + javaProject.getProject().getName(), 100);

        // Make classpath modifications single threaded per JavaProject
        final ISchedulingRule modifyRule = getClasspathModificationRule(javaProject);
        // beginRule blocks until no conflicting rule is held elsewhere; the finally block must
        // call endRule, including on the early return, or this thread keeps the rule.
        Job.getJobManager().beginRule(modifyRule, subMonitor);
        try {
            if (!javaProject.getProject().isAccessible()) {
                // Bail out if the project is no longer accessible.
                MuleCorePlugin.logInfo("Project " + javaProject.getProject().getName() + " no longer accessible");
                return;
            }

            // getRawClasspath gives an array; copying it into an ArrayList lets the consumer add
            // and remove entries.
            List<IClasspathEntry> classpathEntries = Lists.newArrayList(javaProject.getRawClasspath());
            List<IClasspathEntry> finalClasspathEntries = Lists.newArrayList();

            modifyClasspathFunction.accept(classpathEntries);

            subMonitor.worked(50);

            // Filter duplicates by path, keeping the first occurrence.
            Set<IPath> addedPaths = Sets.newHashSet();

            // Keeps the first entry for each path; e.g. after addEntryToClasspath makes [X, A,
            // X-old] where X-old has X's path, the result is [X, A], so a newly inserted entry
            // replaces the old one and moves to the front.
            for (IClasspathEntry entry : classpathEntries) {
                if (!addedPaths.contains(entry.getPath())) {
                    addedPaths.add(entry.getPath());
                    finalClasspathEntries.add(entry);
                }
            }

            IClasspathEntry[] classEntries = new IClasspathEntry[finalClasspathEntries.size()];
            // A JavaModelException from setRawClasspath propagates to the caller only after the
            // finally block has released the rule.
            javaProject.setRawClasspath(finalClasspathEntries.toArray(classEntries), subMonitor.split(50));
        } finally {
            Job.getJobManager().endRule(modifyRule);
        }
    }

    /**
     * Returns the {@link ISchedulingRule} to use in a job that modifies a project classpath.
     */
    protected ISchedulingRule getClasspathModificationRule(IJavaProject javaProject) {
        // Protected, so a subclass can return a different rule.
        return ProjectClasspathUtils.getClasspathModificationRule(javaProject);
    }

    public void removeApisSpecDependencyEntry(IMuleProject muleProject, MavenDependency dependency) throws CoreException {
        // The expected remove event is already recorded when this returns, so it stays in the set
        // even if the removal fails or matches nothing.
        IClasspathEntry targetEntry = getRemoveApisSpecDependencyEntry(dependency);
        removeDependencyFromClasspath(muleProject, targetEntry);
    }

    private IClasspathEntry getRemoveApisSpecDependencyEntry(MavenDependency dependency) {
        IClasspathContainer entry = new ApiSpecClasspathContainer(dependency);
        // The entry is rebuilt from the container's path with exported set to false; only its path
        // matters for the removal match.
        IClasspathEntry varEntry = JavaCore.newContainerEntry(entry.getPath(), false);
        addExpectedRemoveEvent(IdSupplier.of(dependency));
        return varEntry;
    }

    public void removeConnectorDependencyEntry(IMuleProject muleProject, MuleExtension extension) throws CoreException {
        IClasspathEntry targetEntry = getRemoveConnectorDependencyEntry(extension);
        removeDependencyFromClasspath(muleProject, targetEntry);
    }

    private IClasspathEntry getRemoveConnectorDependencyEntry(MuleExtension extension) {
        // The container path comes from the extension name, but the event id comes from its
        // qualifier, so the two can differ.
        IPath entryPath = new MuleUserLibraryClasspathContainer(extension.getName()).getPath();
        addExpectedRemoveEvent(IdSupplier.of(extension));
        return JavaCore.newContainerEntry(entryPath);
    }

    public void removeDependencyFromClasspath(IMuleProject muleProject, IClasspathEntry targetEntry) throws CoreException {
        final IJavaProject javaProject = muleProject.getJavaProject();
        removeEntryFromClasspath(targetEntry, javaProject);
    }

    public void removeEntryFromClasspath(IClasspathEntry targetEntry, IJavaProject javaProject) throws JavaModelException {
        removeEntryFromClasspath(targetEntry, javaProject, new NullProgressMonitor());
    }

    public void removeEntryFromClasspath(IClasspathEntry targetEntry, final IJavaProject javaProject, IProgressMonitor progressMonitor)
            throws JavaModelException {

        // Matching entries are collected first and removed afterwards with removeAll, so the list
        // is not changed while the stream walks it; the match uses paths alone, so the other
        // fields of an entry need not agree.
        Consumer<List<IClasspathEntry>> modifyClasspathFunction = (List<IClasspathEntry> entries) -> {
            List<IClasspathEntry> entriesToRemove = Lists.newArrayList();

            entries.stream().forEach(entry -> {
                // Raml-fragment and ruleset entries are compared over all path segments, others over the first four
                if (ProjectClasspathUtils.entriesEqualByPath(entry, targetEntry, isEntryARamlFragmentOrRuleset(targetEntry) ? targetEntry.getPath().segmentCount() : 4)) {
                    entriesToRemove.add(entry);
                }
            });

            entries.removeAll(entriesToRemove);
        };

        // With the NullProgressMonitor overload, no progress is reported.
        modifyClasspath(javaProject, modifyClasspathFunction, progressMonitor);
    }

    public void addConnectorToClasspath(ExternalContributionMuleModule module, IJavaProject javaProject)
            throws CoreException {
        addEntryToClasspath(new ExternalMuleUserLibraryClasspathContainer(module), javaProject);
    }

    public void updateDependencies(IJavaProject javaProject) throws CoreException {
        // Re-adding the project libraries container at index 0 drops any existing entry with the
        // same path, so this moves the container to the front and then reinitializes it.
        addEntryToClasspath(new ProjectLibsClasspathContainer(), javaProject);
    }

    public void addAPISpecDependency(MavenDependency dependency, IJavaProject javaProject) throws CoreException {
        addEntryToClasspath(new ApiSpecClasspathContainer(dependency), javaProject);
    }

    public void addEntryToClasspath(IClasspathContainer entry, IJavaProject javaProject) throws JavaModelException, CoreException {
        addEntryToClasspath(entry, javaProject, new NullProgressMonitor());
    }

    public void addEntryToClasspath(IClasspathContainer entry, IJavaProject javaProject, IProgressMonitor progressMonitor)
            throws JavaModelException, CoreException {
        // Container entries made here are not exported (false).
        final IClasspathEntry userLibrary = JavaCore.newContainerEntry(entry.getPath(), false);
        // Inserting at index 0, together with the first-wins dedup in modifyClasspath, puts this
        // container first even if it was already present.
        modifyClasspath(javaProject, entries -> entries.add(0, userLibrary), progressMonitor);
        // This runs after modifyClasspath has released its rule, and it also runs when the project
        // was inaccessible, because that case returns without an exception.
        ProjectClasspathUtils.reinitializeClasspathContainer(javaProject, userLibrary.getPath());
    }

    /**
     * Supplies an identifier for a module, an extension or a Maven dependency.
     */
    public static class IdSupplier {

        /**
         * Evaluated on every getId call, so the id is read from the source object at that moment.
         */
        private Supplier<String> supplier;

        public static IdSupplier of(ExternalContributionMuleModule module) {
            return new IdSupplier(() -> module.getId());
        }

        public static IdSupplier of(MuleExtension extension) {
            return new IdSupplier(() -> extension.getQualifier());
        }

        public static IdSupplier of(MavenDependency dependency) {
            // Maven dependencies are identified by their GAVCT string from MavenUtils.
            return new IdSupplier(() -> MavenUtils.getGAVCT(dependency));
        }

        /**
         * Private, so instances come only from the of factories.
         */
        private IdSupplier(Supplier<String> supplier) {
            this.supplier = supplier;
        }

        public String getId() {
            return supplier.get();
        }

    }

    public void addDependency(String projectName, IMuleProject muleProject) {
        doAddDependency(projectName, muleProject);
        // Failures logged inside doAddDependency still reach the refresh, but an
        // IllegalArgumentException for a missing project escapes and skips it.
        CoreUtils.silentRefreshProject(muleProject, new NullProgressMonitor());
    }

    public void removeDependency(String projectName, IMuleProject muleProject) {
        doRemoveDependency(projectName, muleProject);
        CoreUtils.silentRefreshProject(muleProject, new NullProgressMonitor());
    }

    public void replaceDependency(String oldProjectName, String newProjectName, IMuleProject muleProject) {
        // Removal happens before the add; if the add then throws IllegalArgumentException, the old
        // reference is already gone and no refresh runs.
        doRemoveDependency(oldProjectName, muleProject);
        doAddDependency(newProjectName, muleProject);
        CoreUtils.silentRefreshProject(muleProject, new NullProgressMonitor());
    }

    private void doAddDependency(String projectName, IMuleProject muleProject) {
        try {
            IMuleDomainProject domainProject = MuleProjectKind.DOMAIN
                    .adapt(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
            // IllegalArgumentException is not a CoreException, so the catch below does not log it
            // and it reaches the caller.
            if (domainProject == null) {
                throw new IllegalArgumentException("referenced project does not exist: " + projectName);
            }
            IJavaProject domainJavaProject = domainProject.getJavaProject();
            IClasspathEntry newProjectEntry = JavaCore.newProjectEntry(domainJavaProject.getPath());
            // Skips the edit when an entry with this path already exists; unlike container
            // entries, the reference is appended at the end.
            if (!ProjectClasspathUtils.isClasspathEntryInProject(domainJavaProject.getPath(), muleProject.getJavaProject())) {
                modifyClasspath(muleProject.getJavaProject(), entries -> entries.add(newProjectEntry), new NullProgressMonitor());
            }
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem adding a project dependency from: " + muleProject + " to " + projectName, e);
        }

    }

    private void doRemoveDependency(String projectName, IMuleProject muleProject) {
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            IMuleDomainProject domainProject =
                    MuleProjectKind.DOMAIN.classifies(project) ? MuleProjectKind.DOMAIN.adapt(project) : null;
            IClasspathEntry projectEntry;
            if (domainProject != null) {
                IJavaProject domainJavaProject = domainProject.getJavaProject();
                projectEntry = JavaCore.newProjectEntry(domainJavaProject.getPath());
            } else {
                // E.g. projectName "shared" gives the workspace path "/shared".
                projectEntry = JavaCore.newProjectEntry(new Path("/").append(projectName));
            }
            Consumer<List<IClasspathEntry>> modifyClasspathFunction = (List<IClasspathEntry> entries) -> {
                List<IClasspathEntry> entriesToRemove = Lists.newArrayList();

                entries.stream().forEach(entry -> {
                    // Paths are compared over the first segment only, which for a project entry is
                    // the project name.
                    if (ProjectClasspathUtils.entriesEqualByPath(entry, projectEntry, 1)) {
                        entriesToRemove.add(entry);
                    }
                });

                entries.removeAll(entriesToRemove);
            };
            modifyClasspath(muleProject.getJavaProject(), modifyClasspathFunction, new NullProgressMonitor());
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem removing a project dependency from: " + muleProject + " to " + projectName, e);
        }
    }

    private boolean isEntryARamlFragmentOrRuleset(IClasspathEntry entry) {
        String path = entry.getPath().toString();
        // Plain case-sensitive substring check on the whole path string, so the text may appear in
        // any segment.
        if (!path.contains("raml-fragment") && !path.contains("fat-ruleset")) {
            return false;
        }
        return true;
    }

}
