/*
 * Keeps an index of the DataWeave files in a Mule project's source folders, keyed by workspace
 * path. init() subscribes to file-change events, then scans every source folder recursively and
 * parallelly, one stream task per top-level folder. Later file events add created files to the map
 * and remove deleted ones. The index answers listing and name-prefix queries, while
 * resolveEditorInput asks the source folders directly for a module's file.
 */
package org.mule.tooling.dfl.ui.ls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;

public class DataWeaveProjectIndexer implements IMuleProjectComponent, FileChangedEventListener {

	private IMuleProject muleProject;
	private EventBus eventBus;
	private EventBusHelper helper;
	/**
	 * Key is the file's full workspace path string; value is the virtual file built by
	 * addWeaveFile.
	 */
	private Map<String, VirtualFile> elements;

	public DataWeaveProjectIndexer(IMuleProject muleProject, EventBus eventBus) {
		this.muleProject = muleProject;
		// filled from a parallel stream over the source folders
		this.elements = new ConcurrentHashMap<>();
		this.eventBus = eventBus;
		this.helper = new EventBusHelper();
	}

	@Override
	public void init() {
		// Registration comes before the scan in init(), so file events can reach onFileChanged
		// while the initial collection is still running.
		helper.registerListener(eventBus, CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, this);
		List<IFolder> sourceFolders = EclipseWeaveResourceResolver.getSourceFolders(muleProject);
		// Each top-level source folder is scanned on the common pool; subfolders are walked
		// recursively inside the same task.
		sourceFolders.parallelStream().forEach(this::collectFiles);
	}

	private void collectFiles(IFolder folder) {
		// Each folder's listing runs through SilentRunner; files with a Weave extension are added
		// and subfolders are descended into.
		SilentRunner.run(() -> {
			for (IResource resource : folder.members()) {
				if (resource instanceof IFile) {
					final IFile file = (IFile) resource;
					if (EclipseVirtualFileSystem.isWeaveFile(file)) {
						addWeaveFile(file);
					}
				} else if (resource instanceof IFolder) {
					collectFiles((IFolder) resource);
				}
			}
		});
	}

	@Override
	public void stop() {
		helper.unregister();
	}

	/**
	 * Prefix match on the simple name of each file's name identifier; an empty filter matches
	 * every indexed file.
	 */
	public VirtualFile[] listFilesByNameIdentifier(String filter) {
		return elements.values().stream().filter((resource) -> resource.getNameIdentifier().name().startsWith(filter)).toArray(i -> new VirtualFile[i]);
	}

	public List<VirtualFile> listFiles() {
		// Returns a new list, so callers can modify it without touching the index.
		return new ArrayList<>(elements.values());
	}

	/**
	 * Works from the filesystem, not the index: the module name becomes a relative path with "/"
	 * separators, and the first source folder containing that path supplies the editor input;
	 * empty when no folder has it.
	 */
	public Optional<IEditorInput> resolveEditorInput(NameIdentifier name) {
		List<IFolder> sourceFolders = EclipseWeaveResourceResolver.getSourceFolders(muleProject);
		final Path relativePath = new Path(NameIdentifierHelper.toWeaveFilePath(name, "/"));
		final Optional<IFolder> found = sourceFolders.stream().filter((folder) -> {
			return folder.exists(relativePath);
		}).findFirst();
		return found.map((folder) -> new FileEditorInput(folder.getFile(relativePath)));
	}

	public static DataWeaveProjectIndexer getInstance(IMuleProject muleProject) {
		return (DataWeaveProjectIndexer) muleProject.getProjectComponent(DataWeaveProjectIndexer.class);
	}

	@Override
	public void onFileChanged(FileChangedEvent event) {
		IFile file = event.getFile();
		List<IFolder> sourceFolders = EclipseWeaveResourceResolver.getSourceFolders(muleProject);
		final Optional<IFolder> isSourceFile = sourceFolders.stream().filter((folder) -> {
			return file.getFullPath().toString().startsWith(folder.getFullPath().toString());
		}).findFirst();
		if (isSourceFile.isPresent()) {
			if (EclipseVirtualFileSystem.isWeaveFile(file)) {
				if (event.isEventType(FileChangedEvent.ChangeType.DELETED)) {
					this.elements.remove(file.getFullPath().toString());
				} else if (event.isEventType(FileChangedEvent.ChangeType.CREATED)) {
					addWeaveFile(file);
				}
			}
		}
	}

	private void addWeaveFile(IFile file) {
		// put replaces any entry already stored under the same path, so a repeated CREATED event
		// or a rescan does not leave duplicates.
		elements.put(file.getFullPath().toString(), new EclipseResourceVirtualFile(muleProject.getJavaProject(), file, EclipseVirtualFileSystem.getInstance(muleProject), null));
	}

}
