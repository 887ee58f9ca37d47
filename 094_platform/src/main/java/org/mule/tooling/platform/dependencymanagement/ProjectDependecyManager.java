/*
 * Keeps one dependency model per project, built by the first extension-contributed factory whose
 * nature id the project has, and keeps the project's Java classpath in step with that model.
 * Models live in a project-keyed map guarded by a read/write lock: getOrCreateModel fills it
 * lazily and removeProjectFromModelContainer empties it and stops the entry's manager. wire() must
 * run before project events are handled, because it registers the per-nature
 * open/close/classpath-removal listeners and the artifacts-built bus listener. When a manager
 * reports a new model, the difference from the stored model decides which Maven classpath
 * containers are added to or removed from the project.
 */
package org.mule.tooling.platform.dependencymanagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.dependencymanagement.EclipseDependencyManager;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.platform.builder.events.BuilderEvents;
import org.mule.tooling.platform.builder.events.DependencyRemovedEvent;
import org.mule.tooling.platform.builder.events.IArtifactsBuiltListener;
import org.mule.tooling.platform.component.IPlatformComponent;
import org.mule.tooling.platform.component.PlatformComponentManager;
import org.mule.tooling.platform.events.DefaultProjectEventListener;
import org.mule.tooling.platform.events.IEventListenerHandler;
import org.mule.tooling.platform.events.ProjectEventManager;
import org.mule.tooling.platform.locking.LockingService;
import org.mule.tooling.platform.utils.ProjectHelper;
import org.mule.tooling.platform.utils.SafeRunner;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ProjectDependecyManager extends DefaultProjectEventListener implements IPlatformComponent {

    /**
     * Kept in extension read order; getOrCreateModel picks the first pair whose nature the project
     * has, so this order decides the factory when a project carries several registered natures.
     */
    private List<Pair<String, IDependencyModelManagerFactory>> factoriesByNature;
    /**
     * filterProjectWith, findProjectWith, getEntry and stop read this under the read lock;
     * getOrCreateModel and removeProjectFromModelContainer write it under the write lock.
     */
    private HashMap<IProject, DependencyEntry> models = new HashMap<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * One handle per factory pair, filled by wire() and unregistered in stop().
     */
    private List<IEventListenerHandler> listeners;
    private EventBusHelper eventBusHelper = new EventBusHelper();
    /**
     * Dependencies that refreshDependency is currently removing and re-adding; the
     * classpath-removal listener ignores them, so a refresh does not delete them from the model.
     */
    List<MavenDependency> updatingDep = new ArrayList<>();

    public static ProjectDependecyManager getInstance() {
        // Optional.get throws NoSuchElementException if no component is registered for this class.
        return PlatformComponentManager.getPlatformComponent(ProjectDependecyManager.class).get();
    }

    ProjectDependecyManager() {
        // A file model provider, when present, wins and is wrapped in
        // FileBasedDependencyManagerFactory; otherwise the extension's own factory is used. Both
        // attributes are optional, so the pair's factory can be null.
        this.factoriesByNature = loadExtensions().stream().map(extension -> {
            IFileBasedDependencyModelProvider fileDepManager = (IFileBasedDependencyModelProvider) extension.getFileModelProvider();
            IDependencyModelManagerFactory depManager;
            if (fileDepManager != null) {
                depManager = (IDependencyModelManagerFactory) new FileBasedDependencyManagerFactory(fileDepManager);
            } else {
                depManager = (IDependencyModelManagerFactory) extension.getFactory();
            }
            return new Pair<String, IDependencyModelManagerFactory>(extension.getNatureId(), depManager);
        }).collect(Collectors.toList());
    }

    public Optional<IDependencyModel> getDependencyModel(IProject project) {
        // Returns the cached model or creates one; empty when none of the registered natures
        // matches the project.
        return getOrCreateModel(project);
    }

    public Optional<IDependencyModel> reloadAndGetDependencyModel(IProject project) {
        return reloadModel(project);
    }

    public List<IProject> filterProjectWith(Predicate<IDependencyModel> criteria) {
        lock.readLock().lock();
        try {
            // Only projects already in the map are tested; a project whose model was never
            // requested is not considered.
            return models.entrySet().stream()
                    .filter(pair -> criteria.test(pair.getValue().getModel()))
                    .map(pair -> pair.getKey())
                    .collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }

    public Optional<IProject> findProjectWith(Predicate<IDependencyModel> criteria) {
        lock.readLock().lock();
        try {
            // With several matches, which one comes first depends on HashMap iteration order and
            // is unspecified.
            return models.entrySet().stream()
                    .filter(pair -> criteria.test(pair.getValue().getModel()))
                    .map(pair -> pair.getKey())
                    .findFirst();
        } finally {
            lock.readLock().unlock();
        }
    }

    public Optional<IDependencyModel> reloadModel(IProject project) {
        // The remove and the re-create take the lock separately, so if another thread creates the
        // entry in between, getOrCreateModel returns that entry instead of a new one.
        removeProjectFromModelContainer(project);
        return this.getOrCreateModel(project);
    }

    protected List<DependecyManagerExtension> loadExtensions() {
        // Reads every contribution to the extension point declared on DependecyManagerExtension;
        // protected so a subclass can supply its own list.
        return IExtensionPointReader.create(DependecyManagerExtension.class).readAll();
    }

    @Override
    public void start() {

    }

    @Override
    public void wire() {
        initListeners();
        registerEventBus();
    }

    private void registerEventBus() {
        // deps is the list of built artifacts. Example: built [A, B], a project whose model holds
        // [B, C] matches the filter and gets toUpdate = [B], so only B's container is refreshed.
        eventBusHelper.registerListener(PlatformPlugin.getEventBus(), BuilderEvents.ON_ARTIFACTS_BUILT, (IArtifactsBuiltListener) deps -> {
            List<IProject> projectNeedUpdate = filterProjectWith(m -> {
                for (MavenDependency mavenDependency : deps) {
                    if (m.getDependencies().contains(mavenDependency)) {
                        return true;
                    }
                }
                return false;
            });

            for (IProject project : projectNeedUpdate) {
                DependencyEntry model = getEntry(project);
                List<MavenDependency> dependencies = model.getModel().getDependencies();
                List<MavenDependency> toUpdate = deps.stream().filter(d -> dependencies.contains(d)).collect(Collectors.toList());
                refreshDependency(project, toUpdate);
            }
        });
    }

    private void initListeners() {
        // Each factory pair gets its own anonymous listener, registered under that pair's nature
        // id.
        this.listeners = this.factoriesByNature.stream().map(
                entry -> ProjectEventManager.getInstance().addListener(entry.getLeft(), new DefaultProjectEventListener() {

                    @Override
                    public void onProjectOpened(IProject project) {
                        // Creates the model if needed and schedules the classpath reconcile.
                        initProjectDependencyManager(project);
                    }

                    @Override
                    public void onProjectClosed(IProject project) {
                        // Drops the cached entry and stops its manager; a later open builds a
                        // fresh one.
                        removeProjectFromModelContainer(project);
                    }

                    @Override
                    public void onClasspathEntryRemoved(IProject project, IPackageFragmentRoot affectedJar, MavenDependency entry) {
                        // Skips removals caused by refreshDependency, which removes and
                        // immediately re-adds the same entry.
                        if (updatingDep.contains(entry)) {
                            return;
                        }
                        // A manager without a mutator cannot edit its model, so the removed entry
                        // is left in the model.
                        Optional<IDependencyModelMutator> mutator = getEntry(project).getProvider().mutator();
                        if (!mutator.isPresent()) {
                            return;
                        }
                        Job job = new Job("Removing dependency " + entry) {
                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                // persist is only called when removeDependency reports a change,
                                // so an entry the model did not contain causes no write.
                                boolean modified = mutator.get().removeDependency(entry);
                                if (modified) {
                                    mutator.get().persist(monitor);
                                }
                                return Status.OK_STATUS;
                            }
                        };

                        // The model edit and persist run in a background job, outside the listener
                        // callback.
                        job.schedule();
                    }

                })).collect(Collectors.toList());
    }

    public final IDependencyModelManager getDependencyModelManager(IProject project) {
        // Precondition: the project must already have an entry, otherwise getEntry returns null
        // and this throws NullPointerException.
        return getEntry(project).getProvider();
    }

    public void addDependencyEntryToProject(IProject project, IDependencyModelManagerFactory factory) {
        // Unlike getOrCreateModel, this replaces any existing entry without stopping its manager
        // and does not call wire() or start() on the new one.
        DependencyEntry entry = createEntry(project, factory);
        models.put(project, entry);
    }

    @Override
    public void stop() {
        lock.readLock().lock();
        try {
            // Stops each cached manager under the read lock, then detaches the project and
            // event-bus listeners.
            models.entrySet().forEach(extension -> extension.getValue().getProvider().stop());
        } finally {
            lock.readLock().unlock();
        }

        listeners.forEach(IEventListenerHandler::unregister);
        eventBusHelper.unregister();
    }

    private DependencyEntry createEntry(IProject project, IDependencyModelManagerFactory factory) {
        IDependencyModelManager manager = factory.create(project);
        // The listener is set before loadModel; handleModelChanged looks the project up with
        // getEntry, which returns null until the entry is stored, so notifications arriving before
        // that are ignored.
        manager.setDepedencyManagerModificationListener(model -> {
            // The callback supplies no monitor, so classpath edits triggered by a model change run
            // with a NullProgressMonitor.
            handleModelChanged(new NullProgressMonitor(), project, model);
        });
        IDependencyModel model = manager.loadModel();
        return new DependencyEntry(model, manager);
    }

    /**
     * The stored model is replaced in both branches; only a real difference touches the classpath.
     * Example: stored [A, B], new [B, C] gives add C, then remove A.
     */
    private void handleModelChanged(IProgressMonitor monitor, IProject project, IDependencyModel newModel) {
        DependencyEntry depEntry = getEntry(project);
        // Null when the project has no entry, either not yet stored or already removed.
        if (depEntry != null) {
            DependencyChanges calculateDelta = calculateDelta(newModel, depEntry.getModel());
            if (calculateDelta.changed()) {
                IJavaProject javaProject = JavaCore.create(project);
                depEntry.setModel(newModel);

                List<MavenDependency> newLibraries = calculateDelta.getNewLibraries();
                addDependenciesToProject(javaProject, newLibraries, monitor);

                List<MavenDependency> removedLibraries = calculateDelta.getRemovedLibraries();
                removeDependenciesFromProject(javaProject, removedLibraries, monitor);
            } else {
                depEntry.setModel(newModel);
            }
        }
    }

    /**
     * Returns null when the project has no entry.
     */
    final DependencyEntry getEntry(IProject project) {
        lock.readLock().lock();
        try {
            return models.get(project);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Double-checked creation: a cheap unlocked check, the nature search outside the lock, then a
     * second check under the write lock so only one thread creates the entry. wire() and start()
     * run while the write lock is held, so readers using the lock cannot see the entry before its
     * manager has started.
     */
    private Optional<IDependencyModel> getOrCreateModel(IProject project) {
        if (models.containsKey(project)) {
            // ofNullable covers the entry being removed between the check and the lookup.
            return Optional.ofNullable(getEntry(project)).map(DependencyEntry::getModel);
        }
        Optional<Pair<String, IDependencyModelManagerFactory>> findFirst = factoriesByNature.stream().filter(pair -> ProjectHelper.hasNature(project, pair.getLeft())).findFirst();
        if (findFirst.isPresent()) {
            lock.writeLock().lock();
            try {
                if (models.containsKey(project)) {
                    // Another thread created the entry while this one waited for the lock.
                    return Optional.of(getEntry(project).getModel());
                }
                DependencyEntry createEntry = createEntry(project, findFirst.get().getRight());
                models.put(project, createEntry);
                createEntry.getProvider().wire();
                createEntry.getProvider().start();
                return Optional.of(createEntry.getModel());
            } finally {
                lock.writeLock().unlock();
            }
        }
        // No registered nature matched; nothing is cached, so a later call searches again.
        return Optional.empty();
    }

    @Override
    public void onProjectCreated(IProject project) {

    }

    @Override
    public void onProjectClosed(IProject project) {

    }

    /**
     * Returns right away; the job removes and then re-adds one container entry per dependency,
     * marking each in updatingDep for the duration so the removal listener leaves the model
     * unchanged.
     */
    public void refreshDependency(IProject project, List<MavenDependency> deps) {
        IJavaProject javaProject = JavaCore.create(project);
        new Job("Updating dependencies on " + project.getName()) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (MavenDependency mavenDependency : deps) {
                    // Must be added before the removal, because the removal is what triggers
                    // onClasspathEntryRemoved.
                    updatingDep.add(mavenDependency);
                    removeDependenciesFromProject(javaProject, Collections.singletonList(mavenDependency), monitor);
                    addDependenciesToProject(javaProject, Collections.singletonList(mavenDependency), monitor);
                    updatingDep.remove(mavenDependency);
                }

                return Status.OK_STATUS;
            }
        }.schedule();
    }

    private void removeDependenciesFromProject(IJavaProject javaProject, List<MavenDependency> removedLibraries, IProgressMonitor monitor) {
        EclipseDependencyManager eclipseDependencyManager = new EclipseDependencyManager();
        for (MavenDependency mavenDependency : removedLibraries) {
            // The event is fired before the entry is detached, once per dependency.
            PlatformPlugin.getEventBus().fireEvent(new DependencyRemovedEvent(Arrays.asList(mavenDependency), javaProject.getProject()));

            // Identifies the entry to remove by the dependency's container path.
            IClasspathEntry varEntry = JavaCore.newContainerEntry(MavenDependencyClasspathContainer.getContainerPath(mavenDependency), false);
            SafeRunner.exec(() -> eclipseDependencyManager.removeEntryFromClasspath(varEntry, javaProject, monitor), "Removing classpath entry `" + varEntry.getPath().toOSString() + "`");
        }
    }

    private void addDependenciesToProject(IJavaProject javaProject, List<MavenDependency> newLibraries, IProgressMonitor monitor) {
        // Each dependency gets its own MavenDependencyClasspathContainer entry, added through
        // SafeRunner.exec with a label naming the entry path.
        EclipseDependencyManager eclipseDependencyManager = new EclipseDependencyManager();
        for (MavenDependency mavenDependency : newLibraries) {
            MavenDependencyClasspathContainer entry = new MavenDependencyClasspathContainer(mavenDependency);
            SafeRunner.exec(() -> eclipseDependencyManager.addEntryToClasspath(entry, javaProject, monitor), "Adding classpath entry `" + entry.getPath().toOSString() + "`");
        }
    }

    private DependencyChanges calculateDelta(IDependencyModel newModel, IDependencyModel oldModel) {
        List<MavenDependency> newDependencies = newModel.getDependencies();
        List<MavenDependency> oldDependencies = oldModel.getDependencies();

        return calculateDelta(newDependencies, oldDependencies);
    }

    /**
     * Uses List.contains, so matching relies on MavenDependency.equals and costs O(n*m). A
     * dependency listed twice in the new list and absent from the old one appears twice in
     * newLibraries. Example: old [A, B], new [B, C] gives new [C], removed [A].
     */
    private DependencyChanges calculateDelta(List<MavenDependency> newDependencies, List<MavenDependency> oldDependencies) {
        List<MavenDependency> newLibraries = new ArrayList<>();
        for (MavenDependency newDep : newDependencies) {
            if (!oldDependencies.contains(newDep)) {
                newLibraries.add(newDep);
            }
        }
        List<MavenDependency> removedLibraries = new ArrayList<>();
        for (MavenDependency oldDep : oldDependencies) {
            if (!newDependencies.contains(oldDep)) {
                removedLibraries.add(oldDep);
            }
        }
        return new DependencyChanges(newLibraries, removedLibraries);
    }

    /**
     * Runs when a project opens: ensures a model, then, under a project write lock from
     * LockingService, compares the model's dependencies with the Maven containers in the raw
     * classpath and adds or removes entries. Nothing is scheduled when no model exists.
     */
    final void initProjectDependencyManager(IProject project) {
        Optional<IDependencyModel> model = getOrCreateModel(project);
        if (model.isPresent()) {
            LockingService.getInstance().schedule(
                    project,
                    DependencyManagementLock.getInstance(),
                    monitor -> SafeRunner.exec(() -> {
                        IJavaProject javaProject = JavaCore.create(project);
                        // Both snapshots are taken before the add/remove steps below, so the
                        // reinitialization pass works on the pre-change classpath.
                        List<IClasspathEntry> classpathEntries = Arrays.asList(javaProject.getRawClasspath());
                        List<IClasspathEntry> resolvedClasspathEntries = Arrays.asList(javaProject.getResolvedClasspath(true));
                        // Maven dependencies already present in the raw classpath
                        List<MavenDependency> oldDependencies = classpathEntries.stream().filter(MavenDependencyClasspathContainer::isMavenDep).map(centry -> MavenDependencyClasspathContainer.fromPath(centry.getPath()).getDependency()).collect(Collectors.toList());
                        // The model's dependencies play the new side and the classpath's the old
                        // side, so a dependency in the model but missing from the classpath is
                        // added.
                        DependencyChanges calculateDelta = calculateDelta(model.get().getDependencies(), oldDependencies);
                        if (calculateDelta.changed()) {
                            List<MavenDependency> newLibraries = calculateDelta.getNewLibraries();
                            addDependenciesToProject(javaProject, newLibraries, monitor);

                            List<MavenDependency> removedLibraries = calculateDelta.getRemovedLibraries();
                            removeDependenciesFromProject(javaProject, removedLibraries, monitor);
                        }

                        // Containers and variables are expanded in the resolved classpath, so the
                        // raw entries not found there as-is include the container entries; each of
                        // them is re-initialized, and a failure is logged and skipped.
                        if (!classpathEntries.equals(resolvedClasspathEntries)) {
                            classpathEntries.stream().filter(entry -> !resolvedClasspathEntries.contains(entry)).forEach(classpathEntry -> {
                                try {
                                    ProjectClasspathUtils.reinitializeClasspathContainer(javaProject, classpathEntry.getPath());
                                } catch (CoreException e) {
                                    MuleCorePlugin.logError("Could not resolve classpath container", e);
                                }
                            });
                        }

                    }, "Dependency Management Reconciler for: " + project.getName()),
                    LockingService.LockType.WRITE, "Dependency Management Reconciler for: " + project.getName());
        }

    }

    /**
     * A project with no entry is a no-op; otherwise its manager is stopped while the write lock is
     * still held.
     */
    final void removeProjectFromModelContainer(IProject project) {
        lock.writeLock().lock();
        try {
            DependencyEntry remove = models.remove(project);
            if (remove != null) {
                remove.getProvider().stop();
            }
        } finally {
            lock.writeLock().unlock();
        }

    }

    /**
     * Result of comparing two dependency lists: what to add to the classpath and what to remove.
     */
    private static class DependencyChanges {

        private List<MavenDependency> newLibraries;
        private List<MavenDependency> removedLibraries;

        public DependencyChanges(List<MavenDependency> newLibraries, List<MavenDependency> removedLibraries) {
            this.newLibraries = newLibraries;
            this.removedLibraries = removedLibraries;
        }

        public List<MavenDependency> getNewLibraries() {
            return newLibraries;
        }

        public List<MavenDependency> getRemovedLibraries() {
            return removedLibraries;
        }

        /**
         * True when anything was added or removed.
         */
        public boolean changed() {
            if ((removedLibraries.isEmpty()) && (newLibraries.isEmpty())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Holds a project's current model and the manager that produced it; handleModelChanged swaps
     * the model, while the manager stays fixed.
     */
    static class DependencyEntry {
        private IDependencyModel model;
        private IDependencyModelManager provider;

        public DependencyEntry(IDependencyModel model, IDependencyModelManager provider) {
            this.model = model;
            this.provider = provider;
        }

        public void setModel(IDependencyModel model) {
            this.model = model;
        }

        public IDependencyModel getModel() {
            return model;
        }

        public IDependencyModelManager getProvider() {
            return provider;
        }
    }

    /**
     * Extension contribution: natureId is required, while filemodel and factory are both optional;
     * when both are set, the constructor uses filemodel.
     */
    @ExtensionPoint(extensionPointId = "org.mule.maven.dependencyManager")
    public static class DependecyManagerExtension {
        @ExtensionAttribute(attributeName = "filemodel", optional = true)
        private IFileBasedDependencyModelProvider fileModelProvider;

        @ExtensionAttribute(attributeName = "factory", optional = true)
        private IDependencyModelManagerFactory factory;

        @ExtensionAttribute(attributeName = "natureId")
        private String natureId;

        public void setFileModelProvider(IFileBasedDependencyModelProvider fileModelProvider) {
            this.fileModelProvider = fileModelProvider;
        }

        public void setFactory(IDependencyModelManagerFactory factory) {
            this.factory = factory;
        }

        public IFileBasedDependencyModelProvider getFileModelProvider() {
            return fileModelProvider;
        }

        public IDependencyModelManagerFactory getFactory() {
            return factory;
        }

        public String getNatureId() {
            return natureId;
        }

        public void setNatureId(String natureId) {
            this.natureId = natureId;
        }
    }
}
