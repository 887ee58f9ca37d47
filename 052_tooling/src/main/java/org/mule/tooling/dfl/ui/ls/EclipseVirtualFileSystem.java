/*
 * Adapts the Eclipse workspace and classpath to the DataWeave VirtualFileSystem contract. Editor
 * documents are cached by URI as in-memory files, while lookups by path or by name go first to
 * workspace files, then to the jar index, then to Mule module definitions. Registered
 * ChangeListeners receive change and delete notifications from four sources: editor updates,
 * workspace resource events, jar additions and jar removals. Jar additions and removals also call
 * invalidateAll on the project's tooling service. The constructor subscribes to jar events, init
 * subscribes to file-resource events, and stop calls helper.unregister.
 */
package org.mule.tooling.dfl.ui.ls;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJarEntryResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.weave.v2.editor.ChangeListener;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.editor.VirtualFileSystem;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

import scala.Option;

public class EclipseVirtualFileSystem implements VirtualFileSystem, IMuleProjectComponent, FileChangedEventListener, IClasspathEventListener {

  private static final String DWL_EXTENSION = ".dwl";
  private static final String UNABLE_TO_TRAVERSE_JAR_FILES_MESSAGE = "Unable to traverse jar files in search of DataWeaveFiles";
  private static final String UNABLE_TO_INVALIDATE_DW_FILES_FROM_JARS = "Unable to invalidate DataWeave files inside jar";
  private static final String UNABLE_TO_RETRIEVE_FILES_FROM_FILE_SYSTEM_MESSAGE =
      "Unable to retrieve DataWeave files from VirtualFileSystem";
  private IMuleProject project;
  private List<ChangeListener> cls;
  private EventBus eventBus;
  private EventBusHelper helper;
  /**
   * Editor-backed files keyed by URI. Entries are added only by getOrCreate and dropped only by
   * remove; resolve in EclipseWeaveResourceResolver reads them under "synthetic:"-prefixed keys.
   */
  private Map<String, EclipseDocumentVirtualFile> inMemoryFiles;
  /**
   * Hash of the document text, recorded only when getOrCreate first creates the entry and not
   * updated afterwards.
   */
  private Map<String, Integer> inMemoryFilesHash;

  public EclipseVirtualFileSystem(IMuleProject project, EventBus eventBus) {
    this.eventBus = eventBus;
    this.project = project;

    this.helper = new EventBusHelper();
    this.cls = new ArrayList<>();
    this.inMemoryFiles = new HashMap<>();
    this.inMemoryFilesHash = new HashMap<>();
    // Jar and extension events are subscribed here, whereas workspace file events are subscribed
    // only in init.
    helper.registerListener(eventBus, CoreEventTypes.ON_JAR_ADDED, this);
    helper.registerListener(eventBus, CoreEventTypes.ON_JAR_REMOVED, this);
    helper.registerListener(eventBus, CoreEventTypes.ON_EXTENSION_REMOVED, this);
  }

  public Optional<VirtualFile> getInMemoryFile(String uri) {
    return Optional.ofNullable(inMemoryFiles.get(uri));
  }

  /**
   * For an existing URI bound to a different IDocument instance, rebinds it and fires a change.
   * For the same instance, fires a change when the current text hash differs from the stored
   * creation hash. For example, an entry created with text "a" whose document now holds "b" fires
   * on every call. A new URI is cached without firing anything.
   */
  public VirtualFile getOrCreate(String uri, IDocument document) {
    if (inMemoryFiles.containsKey(uri)) {
      EclipseDocumentVirtualFile virtualFile = inMemoryFiles.get(uri);
      // Reference comparison, so an equal-content but distinct document object still counts as a
      // switch.
      if (virtualFile.getDocument() != document) {
        virtualFile.setDocument(document);
        fireFileChanged(virtualFile);
      } else if (inMemoryFilesHash.containsKey(uri) && !inMemoryFilesHash.get(uri).equals(document.get().hashCode())) {
        fireFileChanged(virtualFile);
      }
      return virtualFile;
    } else {
      EclipseDocumentVirtualFile virtualFile = createFile(uri, document);
      inMemoryFiles.put(uri, virtualFile);
      inMemoryFilesHash.put(uri, document.get().hashCode());
      return virtualFile;
    }
  }

  public EclipseDocumentVirtualFile createFile(String url, IDocument document) {
    // Editor-backed files carry no NameIdentifier; null is passed for it.
    return new EclipseDocumentVirtualFile(project, this, document, url, null);
  }

  public Optional<IEditorInput> resolveEditorInput(String nameIdentifier) {
    // Tries the project indexer with a parsed NameIdentifier first and falls back to the jar
    // indexer with the raw string; the supplier Optional::empty is the runOrElse fallback.
    return SilentRunner.runOrElse(() -> {
      final NameIdentifier name = NameIdentifier.apply(nameIdentifier, Option.empty());
      Optional<IEditorInput> maybeEditorInput =
          DataWeaveProjectIndexer.getInstance(project).resolveEditorInput(name);
      if (maybeEditorInput.isPresent()) {
        return maybeEditorInput;
      }
      return DataWeaveJarIndexer.getInstance(project).resolveEditorInput(nameIdentifier);
    }, Optional::empty);
  }

  public void remove(String url) {
    EclipseDocumentVirtualFile remove = inMemoryFiles.remove(url);
    if (remove != null) {
      // The evicted file is disposed; an unknown URI is ignored.
      remove.dispose();
    }
  }

  @Override
  public void changeListener(ChangeListener cl) {
    // Null listeners are reported on stdout and never stored, so fire loops normally see none.
    if (cl != null) {
      this.cls.add(cl);
    } else {
      System.out.println("Null Change Listener");
    }
  }

  @Override
  public VirtualFile file(String path) {
    // Maps an absolute filesystem path to workspace files and uses the first match. Otherwise it
    // tries the jar index, then module definitions, returning null when nothing matches.
    IFile[] ifile = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(path).toURI());
    if (ifile != null && ifile.length > 0) {
      return new EclipseResourceVirtualFile(project.getJavaProject(), ifile[0], this, null);
    }
    Optional<VirtualFile> resolveVirtualFile =
        DataWeaveJarIndexer.getInstance(project).resolveVirtualFile(path);
    if (resolveVirtualFile.isPresent()) {
      return resolveVirtualFile.get();
    }
    return MuleModuleDefinitionsService.getInstance(project).resolveVirtualFile(path).orElse(null);
  }

  @Override
  public void removeChangeListener(ChangeListener listener) {
    boolean remove = cls.remove(listener);
    if (!remove) {
      System.out.println("Unable to remove listener " + listener);
    }
  }

  public void onChanged(IFile file) {
    // Unlike onFileChanged, this fires for any IFile without checking the extension or the owning
    // project.
    EclipseResourceVirtualFile vf = new EclipseResourceVirtualFile(project.getJavaProject(), file, this, null);
    fireFileChanged(vf);
  }

  public void fireFileChanged(VirtualFile vf) {
    // Iterating a copy lets a listener add or remove listeners during notification without a
    // ConcurrentModificationException.
    for (ChangeListener changeListener : new ArrayList<>(cls)) {
      if (changeListener != null) {
        changeListener.onChanged(vf);
      } else {
        System.out.println("Null Change Listener");
      }
    }
  }

  public void fireFileDeleted(VirtualFile vf) {
    for (ChangeListener changeListener : new ArrayList<>(cls)) {
      if (changeListener != null) {
        changeListener.onDeleted(vf);
      } else {
        System.out.println("Null Change Listener");
      }
    }
  }

  public WeaveResourceResolver asResourceResolver() {
    return new EclipseWeaveResourceResolver(project, this);
  }

  @Override
  public void init() {
    helper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, this);
  }

  @Override
  public void stop() {
    helper.unregister();
  }

  public static EclipseVirtualFileSystem getInstance(IMuleProject muleProject) {
    // The instance comes from the project's component registry and is cast here.
    return (EclipseVirtualFileSystem) muleProject.getProjectComponent(EclipseVirtualFileSystem.class);
  }

  @Override
  public void onFileChanged(FileChangedEvent event) {
    IFile file = event.getFile();
    // Only .dwl files of this very project, compared by reference, are forwarded.
    if (isWeaveFile(file) && file.getProject() == project.getProject()) {
      EclipseResourceVirtualFile vf = new EclipseResourceVirtualFile(project.getJavaProject(), file, this, null);
      fireFileChanged(vf);
    }
  }

  /**
   * Checks if the File is a WeaveFile
   *
   * @param file the file to check
   * @return true if the file has the dwl extension
   */
  public static boolean isWeaveFile(IFile file) {
    String fileExtension = file.getFileExtension();
    // Case-insensitive, so "DWL" also matches; a file with no extension returns false.
    if (fileExtension != null && fileExtension.equalsIgnoreCase("dwl")) {
      return true;
    }
    return false;
  }

  @Override
  public void onChanged(VirtualFile vf) {
    // Re-broadcasts a file change reported by another VirtualFile source to all listeners here.
    fireFileChanged(vf);
  }

  @Override
  public Iterator<VirtualFile> listFiles() {
    // Results are concatenated in project, jar, module order; the same file found by two sources
    // appears twice.
    List<VirtualFile> foundInLocalRepo = DataWeaveProjectIndexer.getInstance(project).listFiles();
    List<VirtualFile> foundInJars = DataWeaveJarIndexer.getInstance(project).listFiles();
    List<VirtualFile> foundInMuleModules = MuleModuleDefinitionsService.getInstance(project).listFiles();
    List<VirtualFile> joinedList = new ArrayList<>();
    Stream.of(foundInLocalRepo, foundInJars, foundInMuleModules).forEach(joinedList::addAll);
    return joinedList.iterator();
  }

  @Override
  public Optional<VirtualFile> file(NameIdentifier name) {
    return SilentRunner.runOrElse(() -> {
      // Converts the name to a slash-separated path relative to a source folder.
      org.eclipse.core.runtime.Path relativePath = new Path(NameIdentifierHelper.toWeaveFilePath(name, "/"));
      List<IFolder> sourceFolders = EclipseWeaveResourceResolver.getSourceFolders(project);
      Optional<IFolder> found = sourceFolders
          .stream()
          .filter(folder -> folder.exists(relativePath)).findFirst();
      if (found.isPresent()) {
        IFile file = found.get().getFile(relativePath);
        return Optional.of((VirtualFile) new EclipseResourceVirtualFile(project.getJavaProject(), file, this, name));
      } else {
        DataWeaveJarIndexer instance = DataWeaveJarIndexer.getInstance(project);
        return instance.resolveVirtualFile(name);
      }
    }, Optional::empty);
  }

  private List<VirtualFile> traverseJarFragments(IPackageFragmentRoot fragment) throws JavaModelException, IOException,
      CoreException {
    List<VirtualFile> weaveFiles = new ArrayList<>();
    // Collects .dwl entries both at the root level and directly inside each package fragment.
    IJavaElement[] packages = fragment.getChildren();
    weaveFiles.addAll(getWeaveVirtualFilesFromClasspath(fragment, fragment.getNonJavaResources()));
    for (IJavaElement packageFragment : packages) {
      if (packageFragment instanceof IPackageFragment) {
        weaveFiles.addAll(getWeaveVirtualFilesFromClasspath(fragment, ((IPackageFragment) packageFragment).getNonJavaResources()));
      }
    }
    return weaveFiles;
  }

  private List<VirtualFile> getWeaveVirtualFilesFromClasspath(IPackageFragmentRoot fragment, Object[] resources)
      throws IOException, CoreException {
    List<VirtualFile> vfiles = new ArrayList<>();
    for (Object object : resources) {
      // Only jar entries are considered, and the ".dwl" suffix check here is case-sensitive,
      // unlike isWeaveFile.
      if (object instanceof IJarEntryResource) {
        IJarEntryResource jarEntry = (IJarEntryResource) object;
        boolean isWeaveEntry = jarEntry.getName().endsWith(DWL_EXTENSION);
        if (isWeaveEntry) {
          String jarEntryUri = jarEntry.getFullPath().toString();
          // Bytes are decoded with the platform default charset, and the content is copied eagerly
          // into the virtual file.
          String content = new String(jarEntry.getContents().readAllBytes());
          vfiles.add(new EclipseSimpleVirtualFile(jarEntryUri, content, this,
                                                  NameIdentifier.fromPath(jarEntryUri)));
        }
      }
    }
    return vfiles;
  }

  private List<VirtualFile> getWeaveVirtualFilesFromFileSystem(FileSystem fileSystem) {
    try {
      List<VirtualFile> list = new ArrayList<>();
      // Walks the whole archive from its root separator.
      try (Stream<java.nio.file.Path> fileList = Files.walk(fileSystem.getPath(fileSystem.getSeparator(), ""))) {
        final List<java.nio.file.Path> weaveFiles =
            fileList.filter(p -> p.getFileName() != null && p.getFileName().toString().endsWith(DWL_EXTENSION))
                .collect(Collectors.toList());
        for (java.nio.file.Path path : weaveFiles) {
          final String fileUri = path.toAbsolutePath().toString();
          String content = new String(Files.readAllBytes(path));
          list.add(new EclipseSimpleVirtualFile(fileUri, content, this,
                                                NameIdentifier.fromPath(fileUri)));
        }
      }
      return list;
    } catch (Exception e) {
      // Any failure logs and yields an empty list, so the caller then fires no deletions.
      MuleCorePlugin.logError(UNABLE_TO_RETRIEVE_FILES_FROM_FILE_SYSTEM_MESSAGE, e);
      return Collections.emptyList();
    }
  }

  @Override
  public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
    final IJavaProject javaProject = muleProject.getJavaProject();
    List<VirtualFile> weaveFiles = new ArrayList<>();
    try {
      // Roots are selected by substring match of their element name against the jar's file name.
      List<IPackageFragmentRoot> fragments = Stream
          .of(javaProject.getAllPackageFragmentRoots())
          .filter(f -> f.getElementName().contains(file.getName()))
          .collect(Collectors.toList());

      for (IPackageFragmentRoot fragment : fragments) {
        weaveFiles.addAll(traverseJarFragments(fragment));
      }
    } catch (Exception e) {
      // Files collected before a failure are still fired, and invalidateAll still runs afterwards.
      MuleCorePlugin.logError(UNABLE_TO_TRAVERSE_JAR_FILES_MESSAGE, e);
    }

    for (VirtualFile virtualFile : weaveFiles) {
      fireFileChanged(virtualFile);
    }
    DataWeaveLanguageService service = DataWeaveLanguageService.getInstance(muleProject);
    service.getWeaveToolingService().invalidateAll();
  }

  @Override
  public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
    try {
      java.nio.file.Path pathToFile = Paths.get(file.getAbsolutePath(), "");
      List<VirtualFile> weaveVirtualFiles;
      // Opens the jar as a zip FileSystem. It is closed before events fire, which works because
      // the contents were already read into memory.
      try (FileSystem fs = FileSystems.newFileSystem(pathToFile)) {
        weaveVirtualFiles = getWeaveVirtualFilesFromFileSystem(fs);
      }
      for (VirtualFile weaveVirtualFile : weaveVirtualFiles) {
        fireFileDeleted(weaveVirtualFile);
      }
      // Invalidation runs only if opening and scanning the jar succeeded.
      DataWeaveLanguageService service = DataWeaveLanguageService.getInstance(muleProject);
      service.getWeaveToolingService().invalidateAll();
    } catch (Exception e) {
      MuleCorePlugin.logError(UNABLE_TO_INVALIDATE_DW_FILES_FROM_JARS, e);
    }
  }

  @Override
  public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject) {

  }

  @Override
  public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject) {

  }
}
