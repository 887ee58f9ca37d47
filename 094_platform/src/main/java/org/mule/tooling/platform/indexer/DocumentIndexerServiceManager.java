/*
 * Keeps an in-memory index of one project's non-Java resources, both files under source folders
 * and entries inside classpath jars, built by indexers that extensions contribute. start scans the
 * classpath roots and submits a single background request, and wire turns each later file or
 * classpath event into a request that reindexes or deletes. Every request runs on the manager's
 * executor and changes the two shared structures under the write lock: indexes, which pairs each
 * key with its document, and containers, which maps a file or jar path to the keys it produced.
 * Each document fires a PreIndexEvent and a PostIndexEvent, and each jar then fires a
 * PostJarIndexEvent. stop announces what is being dropped and clears everything.
 */
package org.mule.tooling.platform.indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJarEntryResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.background.BackgroundRequestExecutor;
import org.mule.tooling.core.background.ExecutableRequest;
import org.mule.tooling.core.background.SimpleExecutableRequestProcessor;
import org.mule.tooling.core.background.SimpleRequest;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.platform.builder.events.DependencyRemovedEvent;
import org.mule.tooling.platform.component.IProjectComponent;
import org.mule.tooling.platform.component.ProjectComponentManager;
import org.mule.tooling.platform.events.DefaultProjectEventListener;
import org.mule.tooling.platform.events.IEventListenerHandler;
import org.mule.tooling.platform.events.ProjectEventManager;
import org.mule.tooling.platform.indexer.eventbus.IndexesRemovedEvent;
import org.mule.tooling.platform.indexer.eventbus.PostIndexEvent;
import org.mule.tooling.platform.indexer.eventbus.PostJarIndexEvent;
import org.mule.tooling.platform.indexer.eventbus.PreIndexEvent;
import org.mule.tooling.platform.utils.ProjectHelper;
import org.mule.tooling.platform.utils.SafeRunner;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class DocumentIndexerServiceManager implements IProjectComponent {

    /**
     * These fragments build the descriptions of background requests, for example "Indexing
     * project: " + name + " for  " + path.
     */
    private static final String FOR = " for  ";
    private static final String DELETING_INDEXES_ON = "Deleting indexes on ";
    private static final String INDEXING_PROJECT = "Indexing project: ";

    public static DocumentIndexerServiceManager getInstance(IProject project) {
        return ProjectComponentManager.projectComponentWith(project, DocumentIndexerServiceManager.class);
    }

    /**
     * Does the same ProjectComponentManager lookup as getInstance.
     */
    public static DocumentIndexerServiceManager getInstanceIfAvailable(IProject project) {
        return ProjectComponentManager.projectComponentWith(project, DocumentIndexerServiceManager.class);
    }

    private IProject project;
    private IEventListenerHandler projectEventListenerHandler;
    /**
     * Flat list of every key paired with the document that produced it; getIndexByClassifier
     * queries this list.
     */
    private List<Pair<DocumentIndexKey, DocumentContent>> indexes;
    /**
     * Maps a source file's full path or a jar root's path to the keys it produced, so that
     * container's pairs can be dropped before reindexing or on removal.
     */
    private Map<IPath, List<DocumentIndexKey>> containers;
    /**
     * The background actions, and each root visit in start, take the write lock around their work.
     */
    private ReentrantReadWriteLock accessLock = new ReentrantReadWriteLock();
    private List<DocumentIndexerExtension> indexerExtensions;
    private BackgroundRequestExecutor<ExecutableRequest> backgroundRequestExecutor;

    public DocumentIndexerServiceManager(IProject project) {
        this.project = project;
        this.containers = new HashMap<>();
        this.indexes = new ArrayList<>();
        this.indexerExtensions = loadExtensions();
        // Each manager gets its own executor. Requests submitted from wire and start run on it,
        // and stop shuts it down.
        this.backgroundRequestExecutor = BackgroundRequestExecutor.builder("Indexing Request Executor", new SimpleExecutableRequestProcessor()).<ExecutableRequest>buildSimple(true, 10L);

    }

    /**
     * Reads every contribution to the extension point declared on DocumentIndexerExtension. It is
     * protected so a subclass can supply other extensions.
     */
    protected List<DocumentIndexerExtension> loadExtensions() {
        return IExtensionPointReader.create(DocumentIndexerExtension.class).readAll();
    }

    /**
     * Keeps a pair when its key's classifier accepts the argument, which means the argument is
     * that classifier or one of its ancestors. For example, a key classified C with parent P is
     * returned for a query on P, but a key classified P is not returned for a query on C.
     */
    public List<Pair<DocumentIndexKey, DocumentContent>> getIndexByClassifier(IIndexClassifier classifier) {
        return indexes.stream().filter(index -> index.getLeft().getClassifier().accepts(classifier)).collect(Collectors.toList());
    }


    @Override
    public void wire() {

        projectEventListenerHandler = ProjectEventManager.getInstance().addListener(project, new DefaultProjectEventListener() {


            @Override
            public void onFileRemoved(IProject project, IFile file) {
                backgroundRequestExecutor.submit(new SimpleRequest(DELETING_INDEXES_ON + project.getName() + FOR + file.getFullPath(), deleteFileIndex(file.getFullPath())));
            }

            @Override
            public void onFileChanged(IProject project, IFile file) {
                // indexFiles first drops the keys stored under the file's path and then indexes it
                // again, so a change replaces the old entries.
                backgroundRequestExecutor.submit(new SimpleRequest(INDEXING_PROJECT + project.getName() + FOR + file.getFullPath(), indexFiles(Collections.singletonList(file), Collections.emptyList())));
            }

            @Override
            public void onFileAdded(IProject project, IFile file) {
                backgroundRequestExecutor.submit(new SimpleRequest(INDEXING_PROJECT + project.getName() + FOR + file.getFullPath(), indexFiles(Collections.singletonList(file), Collections.emptyList())));
            }

            @Override
            public void onClasspathEntryAdded(IProject project, IPackageFragmentRoot affectedJar, MavenDependency entry) {
                // Only the added jar root is indexed; source files are untouched.
                backgroundRequestExecutor.submit(new SimpleRequest(INDEXING_PROJECT + project.getName() + FOR + affectedJar.getPath(), indexFiles(Collections.emptyList(), Collections.singletonList(affectedJar))));
            }

            @Override
            public void onClasspathEntryRemoved(IProject project, IPackageFragmentRoot affectedJar, MavenDependency entry) {
                // Jar keys are recorded under the root's getPath(), the same path indexJar uses,
                // so this deletion finds them.
                backgroundRequestExecutor.submit(new SimpleRequest(DELETING_INDEXES_ON + project.getName() + FOR + affectedJar.getPath(), deleteFileIndex(affectedJar.getPath())));
            }

            @Override
            public void onProjectClosed(IProject project) {
                // Cancels the executor but leaves the listener registered; stop does the full
                // teardown.
                backgroundRequestExecutor.cancel();
            }
        });
    }

    /**
     * Detaches the container's key list and removes the matching pairs. A path that was never
     * indexed yields null, which the list overload ignores.
     */
    private void removeAllIndexes(IPath containerPath) {
        List<DocumentIndexKey> toRemove = containers.remove(containerPath);
        removeAllIndexes(toRemove);
    }

    private void indexFile(IFile file) {

        if (file.isHidden()) return;

        // Only files under a source root are indexed; any other file produces no entry and no
        // events.
        Optional<IPackageFragmentRoot> container = findContainer(file);
        if (container.isPresent()) {
            final IPackageFragmentRoot fragmentRoot = container.get();
            indexFile(file, fragmentRoot);
        }
    }

    /**
     * Caller must hold the write lock. The PreIndexEvent and PostIndexEvent fire even when no
     * indexer handles the file, and the file's path is then recorded with an empty key list.
     */
    private void indexFile(IFile file, IPackageFragmentRoot fragmentRoot) {
        final DocumentContent documentContent = new DocumentContent(file.getProject(), file.getLocation(), file, fragmentRoot.getResource().getLocation(), ContainerType.Project);
        List<IDocumentIndexer> indexers = findIndexer(documentContent);
        PlatformPlugin.getEventBus().fireEvent(new PreIndexEvent(documentContent, project));
        List<Pair<DocumentIndexKey, DocumentContent>> result = new ArrayList<>();

        // More than one indexer may handle the same document; each one's keys are added, all
        // sharing the one DocumentContent.
        for (IDocumentIndexer indexer : indexers) {
            final List<DocumentIndexKey> indexResult = indexer.index(documentContent);
            for (DocumentIndexKey documentIndexKey : indexResult) {
                final Pair<DocumentIndexKey, DocumentContent> pair = new Pair<>(documentIndexKey, documentContent);
                result.add(pair);
            }
        }
        // put replaces any earlier list for this path, and the older pairs are not removed here,
        // which is why indexFiles removes the path's keys before calling this.
        containers.put(file.getFullPath(), result.stream().map(p -> p.getLeft()).collect(Collectors.toList()));
        indexes.addAll(result);
        PlatformPlugin.getEventBus().fireEvent(new PostIndexEvent(documentContent, project));
    }

    /**
     * Picks the first K_SOURCE root whose path, taken relative to the file, leaves at least one
     * segment; for example /p/src/app/a.xml against root /p/src/app gives "a.xml". A root that
     * throws is skipped, and failing to list the roots yields empty.
     */
    private Optional<IPackageFragmentRoot> findContainer(IFile file) {
        try {
            IPackageFragmentRoot[] allPackageFragmentRoots = getJavaProject().getAllPackageFragmentRoots();
            final Optional<IPackageFragmentRoot> container = Stream.of(allPackageFragmentRoots).filter(fr -> {
                try {
                    if (fr.getKind() != IPackageFragmentRoot.K_SOURCE) return false;
                    IPath makeRelativeTo = file.getFullPath().makeRelativeTo(fr.getResource().getFullPath());
                    return makeRelativeTo.segmentCount() > 0;
                } catch (JavaModelException e) {
                    return false;
                }
            }).findFirst();
            return container;
        } catch (JavaModelException e) {
            return Optional.empty();
        }
    }

    /**
     * Collects the jar's top-level non-Java resources, then those of each accessible package. An
     * inaccessible root records nothing and fires no PostJarIndexEvent.
     */
    private void indexJar(IPackageFragmentRoot fragment) throws JavaModelException {
        List<Pair<DocumentIndexKey, DocumentContent>> result = new ArrayList<>();
        if (packageFragmentIsAccessible(fragment)) {
            IJavaElement[] packages = fragment.getChildren();

            result.addAll(indexJarResources(fragment.getNonJavaResources(), fragment));

            for (IJavaElement packageElement : packages) {
                if (packageElement instanceof IPackageFragment) {
                    final IPackageFragment packageFragment = (IPackageFragment) packageElement;
                    if (packageFragmentIsAccessible(packageFragment)) {
                        result.addAll(indexJarResources(packageFragment.getNonJavaResources(), fragment));
                    }
                }

            }
            // The field is extended first; from the next line on, the name indexes refers to the
            // local key list.
            indexes.addAll(result);
            List<DocumentIndexKey> indexes = result.stream().map(p -> p.getLeft()).collect(Collectors.toList());
            // The jar's keys are stored under fragment.getPath(), the path that
            // onClasspathEntryRemoved and indexFiles later remove.
            containers.put(fragment.getPath(), indexes);
            PlatformPlugin.getEventBus().fireEvent(new PostJarIndexEvent(project, fragment));
        }
    }

    /**
     * Requires the element to exist and its owning project to be accessible.
     */
    private boolean packageFragmentIsAccessible(IJavaElement packageElement) {
        return packageElement.exists() &&
                packageElement.getJavaProject().getProject().isAccessible();
    }

    /**
     * Walks jar entries depth first: files are indexed and directories are recursed into through
     * getChildren. Objects that are not IJarEntryResource are ignored. Each file is recorded with
     * its entry path and with the jar root's path as container, of type Jar.
     */
    private List<Pair<DocumentIndexKey, DocumentContent>> indexJarResources(Object[] resources, IPackageFragmentRoot fragment) throws JavaModelException {
        List<Pair<DocumentIndexKey, DocumentContent>> result = new ArrayList<>();
        for (Object resource : resources) {
            if (resource instanceof IJarEntryResource) {
                IJarEntryResource jarEntry = (IJarEntryResource) resource;
                boolean isFile = jarEntry.isFile();
                if (isFile) {
                    DocumentContent documentContent = new DocumentContent(project, jarEntry.getFullPath(), jarEntry, fragment.getPath(), ContainerType.Jar);
                    List<IDocumentIndexer> indexers = findIndexer(documentContent);
                    PlatformPlugin.getEventBus().fireEvent(new PreIndexEvent(documentContent, project));
                    for (IDocumentIndexer indexer : indexers) {

                        List<DocumentIndexKey> indexes = indexer.index(documentContent);
                        for (DocumentIndexKey documentIndexKey : indexes) {
                            result.add(new Pair<>(documentIndexKey, documentContent));
                        }
                    }
                    PlatformPlugin.getEventBus().fireEvent(new PostIndexEvent(documentContent, project));
                } else {
                    result.addAll(indexJarResources(jarEntry.getChildren(), fragment));
                }
            }
        }
        return result;
    }

    /**
     * A document with a null path gets no indexers. Otherwise every extension whose indexer
     * handles the content is returned, in extension order.
     */
    List<IDocumentIndexer> findIndexer(DocumentContent documentContent) {
        if (documentContent.getPath() == null)
            return Collections.emptyList();
        return indexerExtensions.stream().filter(i -> i.getIndexer().handles(documentContent)).map(i -> i.getIndexer()).collect(Collectors.toList());
    }


    @Override
    public void start() {
        if (ProjectHelper.isJavaProject(project)) {
            Set<IFile> filesToIndex = new HashSet<>();
            List<IPackageFragmentRoot> jarsToIndex = new ArrayList<>();
            SafeRunner.exec(() -> {
                IPackageFragmentRoot[] rootFragments = getJavaProject().getAllPackageFragmentRoots();
                for (IPackageFragmentRoot fragmentRoot : rootFragments) {
                    // Each root is visited in its own SafeRunner.exec call under the write lock.
                    SafeRunner.exec(() -> {
                        accessLock.writeLock().lock();
                        try {
                            final int kind = fragmentRoot.getKind();
                            // Source roots contribute their files; every other kind of root is
                            // treated as a jar.
                            if (kind == IPackageFragmentRoot.K_SOURCE) {
                                collectFilesInPackage(fragmentRoot, filesToIndex);
                            } else {
                                jarsToIndex.add(fragmentRoot);
                            }
                        } finally {
                            accessLock.writeLock().unlock();
                        }
                    }, "Indexing Classpath Entry " + fragmentRoot.getPath().toOSString());
                }
            }, "Indexing Jars for" + project.getName());
            // The set removes duplicate files before it is copied into the request's list.
            backgroundRequestExecutor.submit(new SimpleRequest(INDEXING_PROJECT + project.getName(), indexFiles(new ArrayList<>(filesToIndex), jarsToIndex)));
        }
    }

    /**
     * Returns a deferred action. When it runs on an accessible project it takes the write lock,
     * and for each file and each root it removes the old keys before indexing again. A root that
     * is no longer accessible keeps the removal but is not reindexed. On an inaccessible project
     * the action does nothing.
     */
    private ExecutableRequest.Action<SimpleRequest> indexFiles(List<IFile> filesToIndex, List<IPackageFragmentRoot> packageRoots) {
        return (monitor, request) -> {
            if (project.isAccessible()) {
                accessLock.writeLock().lock();
                try {
                    for (IFile file : filesToIndex) {
                        removeAllIndexes(file.getFullPath());
                        SafeRunner.exec(() -> indexFile(file), "Indexing " + file.getFullPath());
                    }
                    for (IPackageFragmentRoot fragmentRoot : packageRoots) {
                        removeAllIndexes(fragmentRoot.getPath());
                        if (packageFragmentIsAccessible(fragmentRoot))
                            SafeRunner.exec(() -> indexJar(fragmentRoot), "Indexing " + fragmentRoot.getPath());
                    }
                } finally {
                    accessLock.writeLock().unlock();
                }
            }
        };
    }

    /**
     * Removes the keys under the path and fires an IndexesRemovedEvent for it even when nothing
     * had been indexed there.
     */
    private ExecutableRequest.Action<SimpleRequest> deleteFileIndex(IPath path) {
        return (monitor, request) -> {
            final ReentrantReadWriteLock.WriteLock writeLock = accessLock.writeLock();
            writeLock.lock();
            try {
                removeAllIndexes(path);
                PlatformPlugin.getEventBus().fireEvent(new IndexesRemovedEvent(Arrays.asList(path), project));
            } finally {
                writeLock.unlock();
            }
        };
    }

    /**
     * Gathers the root's non-Java resources, then descends into its package fragments.
     */
    private void collectFilesInPackage(IPackageFragmentRoot fragment, Set<IFile> filesToIndex) throws JavaModelException {
        for (Object resource : fragment.getNonJavaResources()) {
            if (resource instanceof IResource) {
                indexResource((IResource) resource, filesToIndex);
            }
        }
        IJavaElement[] packages = fragment.getChildren();
        for (IJavaElement packageFragment : packages) {
            if (packageFragment instanceof IPackageFragment) {
                collectFilesInPackage((IPackageFragment) packageFragment, filesToIndex);
            }

        }
    }

    /**
     * Same walk as the root overload, applied to a package fragment's non-Java resources and its
     * child fragments.
     */
    private void collectFilesInPackage(IPackageFragment parent, Set<IFile> filesToIndex) throws JavaModelException {
        Object[] nonJavaResources = parent.getNonJavaResources();
        for (Object resource : nonJavaResources) {
            if (resource instanceof IResource) {
                indexResource((IResource) resource, filesToIndex);
            }
        }
        IJavaElement[] packages = parent.getChildren();
        for (IJavaElement packageFragment : packages) {
            if (packageFragment instanceof IPackageFragment) {
                collectFilesInPackage((IPackageFragment) packageFragment, filesToIndex);
            }

        }
    }

    /**
     * Files are added to the set and folders are walked recursively; other resource types are
     * ignored. A folder whose members cannot be listed is logged and skipped.
     */
    private void indexResource(IResource resource, Set<IFile> filesToIndex) {
        if (resource instanceof IFile)
            filesToIndex.add((IFile) resource);
        else if (resource instanceof IFolder) {
            final IFolder folder = (IFolder) resource;
            try {
                for (IResource child : folder.members()) {
                    indexResource(child, filesToIndex);
                }
            } catch (CoreException e) {
                MuleCorePlugin.logError("Error indexing " + folder.getLocation().toString() + " children", e);
            }
        }
    }

    @Override
    public void stop() {
        projectEventListenerHandler.unregister();
        try {
            backgroundRequestExecutor.stop();
        } catch (InterruptedException e) {
            MuleCorePlugin.logWarning("Unexpected error stopping backgroundRequestExecutor", e);
        }
        List<MavenDependency> depsToRemove = new LinkedList<>();
        List<IPath> resourcesToRemove = new LinkedList<>();
        // One entry is added per pair, so a file that produced three keys appears three times in
        // resourcesToRemove.
        for (Pair<DocumentIndexKey, DocumentContent> pair : indexes) {
            final DocumentContent content = pair.getRight();
            if(content.getContainerType() == ContainerType.Project){
                IPath path = content.getPath();
                final IPath location = project.getLocation();
                // The content path is made relative to the project location and resolved as a
                // project file, and that file's location is what gets reported.
                IPath relativePath = path.makeRelativeTo(location);
                IFile file = project.getFile(relativePath);
                resourcesToRemove.add(file.getLocation());
            }else{
                // For jar entries the container is the jar root's path, which is turned into a
                // Maven dependency.
                final MavenDependency mavenDependency = MavenUtils.getDependencyFromPath(content.getContainer().toFile());
                depsToRemove.add(mavenDependency);
            }
        }
        // Each event fires only when its list is non-empty.
        if(!resourcesToRemove.isEmpty()){
            PlatformPlugin.getEventBus().fireEvent(new IndexesRemovedEvent(resourcesToRemove,project));
        }
        if(!depsToRemove.isEmpty()){
            PlatformPlugin.getEventBus().fireEvent(new DependencyRemovedEvent(depsToRemove,project));    
        }
        indexes.clear();
        containers.clear();
    }

    /**
     * Iterates a snapshot copy so that removing from indexes does not disturb the loop. Keys are
     * matched by identity, so only the exact key objects recorded for this container are removed.
     * The cost is the number of keys times the number of pairs.
     */
    private void removeAllIndexes(List<DocumentIndexKey> toRemove) {
        if (toRemove == null) return;
        ArrayList<Pair<DocumentIndexKey, DocumentContent>> arrayList = new ArrayList<>(indexes);
        for (DocumentIndexKey removeIndex : toRemove) {
            for (Pair<DocumentIndexKey, DocumentContent> pair : arrayList) {
                if (pair.getLeft() == removeIndex) {
                    final boolean removed = indexes.remove(pair);
                    if (!removed) {
                        MuleCorePlugin.logInfo("[DocumentIndexerManager] Unable to delete index entry");
                    }
                }
            }
        }
    }


    /**
     * Creates a fresh Java model handle on each call.
     */
    public IJavaProject getJavaProject() {
        return JavaCore.create(project);
    }

    /**
     * Bean filled from each extension point contribution; the indexer comes from the
     * contribution's "class" attribute.
     */
    @ExtensionPoint(extensionPointId ="org.mule.project.documentIndexer" )
    public static class DocumentIndexerExtension {

        @ExtensionAttribute(attributeName ="class" )
        private IDocumentIndexer indexer;

        public IDocumentIndexer getIndexer() {
            return indexer;
        }

        public void setIndexer(IDocumentIndexer indexer) {
            this.indexer = indexer;
        }
    }
}
