/*
 * Tracks which custom metadata types were generated from which example files in one project, and
 * regenerates them when such a file changes. Callers register pairs with addCustomType and drop
 * them with removeCustomType. onFileChanged rebuilds each type tied to the edited file from its
 * JSON example, re-adds it to the types manager with its other annotations kept, and then persists
 * the manager in a workspace job. The listener subscribes to file and project events on
 * construction and unsubscribes when its project closes.
 */
package org.mule.tooling.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.metadata.api.TypeWriter;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.types.utils.DataWeaveMetadataTypeWriter;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class UpdateMetadataListener implements FileChangedEventListener, IMuleProjectEventListener {

  /**
   * Maps a path relative to the project's src/main/resources folder to the keys of types built
   * from that file.
   */
  HashMap<String, ArrayList<MetadataKey>> types = new HashMap<>();
  ITypesManager manager;
  EventBusHelper eventBusHelper;
  IProject project;

  public UpdateMetadataListener(ITypesManager manager, IProject project) {
    this.manager = manager;
    eventBusHelper = new EventBusHelper();
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, this);
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT, this);
    this.project = project;
  }

  @Override
  public void onFileChanged(FileChangedEvent event) {
    // Events for files that no longer exist are ignored.
    if (!event.getFile().exists()) {
      return;
    }
    if (event.getFile().getProject().equals(project)) {

      // For example, /app/src/main/resources/examples/order.json becomes examples/order.json,
      // which is the form callers must pass to addCustomType for the lookup below to match.
      String file = event.getFile().getFullPath()
          .makeRelativeTo(event.getFile().getProject().getFolder("src/main/resources").getFullPath()).toString();
      ArrayList<MetadataKey> metadatas = types.get(file);
      // Files with no registered types, and .wev files, are left alone.
      if (metadatas != null && !file.endsWith(".wev")) {
        Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations = new HashMap<Class<? extends TypeAnnotation>, TypeAnnotation>();
        String exampleAbsolutePath = event.getFile().getRawLocation().makeAbsolute().toString();
        try {
          MetadataType metadataType = MetadataUtils.createMetadataFromJsonExample(exampleAbsolutePath);
          // An AnyType result means the example was not recognised as JSON, so it is handled as a
          // parse failure.
          if (metadataType instanceof AnyType) {
            throw new IllegalArgumentException("The provided JSON could not be parsed as JSON Example");
          }
          for (int i = 0; i < metadatas.size(); i++) {
            MetadataType metadata = manager.getCustomMetadataType(metadatas.get(i));
            // Each type is rewritten as DataWeave text under its display name, and that text
            // becomes the new content annotation.
            TypeWriter typeWriter = new DataWeaveMetadataTypeWriter(metadatas.get(i).getDisplayName());
            ContentAnnotation content = new ContentAnnotation(typeWriter.toString(metadataType));
            // Keep every existing annotation except the content, which is regenerated from the example
            metadata.getAnnotations().forEach(element -> {
              if (element.getClass() != ContentAnnotation.class) {
                annotations.put(element.getClass(), element);
              }
            });
            annotations.put(ContentAnnotation.class, content);

            // The type is registered again under a fresh key built from the display name, wrapping
            // the newly parsed type with the merged annotations.
            manager.addCustomMetadata(ToolingMetadataKeyBuilder.newKey(metadatas.get(i).getDisplayName()).build(),
                                      MetadataTypeProxy.proxying(metadataType, annotations));
          }
          WorkspaceJob wsJob = new WorkspaceJob("Persist Types") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
              UpdateMetadataListener.this.manager.persist();
              return Status.OK_STATUS;
            }

          };

          // The project scheduling rule keeps persistence from running alongside other workspace
          // operations that lock the project.
          wsJob.setRule(project.getProject());

          wsJob.schedule();

          return;
        } catch (FileNotFoundException e) {
          throw new IllegalArgumentException("The provided JSON could not be parsed as JSON Example");
        } catch (IOException e) {
          throw new IllegalArgumentException("The provided JSON could not be parsed as JSON Example");
        }

      }
    }


  }

  /**
   * Appends the key to the file's list, creating the list on first use; a key already present,
   * either equal or with the same id, is not added twice.
   */
  public void addCustomType(String file, MetadataKey metadata) {
    ArrayList<MetadataKey> metadatas = types.get(file);
    if (metadatas != null) {
      if (!isAlreadyStored(metadatas, metadata)) {
        metadatas.add(metadata);
      }
    } else {
      ArrayList<MetadataKey> metadataArray = new ArrayList<>();
      metadataArray.add(metadata);
      types.put(file, metadataArray);
    }
  }

  private boolean isAlreadyStored(ArrayList<MetadataKey> metadatas, MetadataKey metadata) {
    if (metadatas.contains(metadata)) {
      return true;
    } else {
      for (MetadataKey currentMeta : metadatas) {
        if (currentMeta.getId().equals(metadata.getId())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Removes only the first key with the given id; the file must have been registered before, since
   * an unknown file yields no list.
   */
  public void removeCustomType(String file, String metadataId) {
    ArrayList<MetadataKey> metadatas = types.get(file);
    for (int i = 0; i < metadatas.size(); i++) {
      if (metadatas.get(i).getId().equals(metadataId)) {
        metadatas.remove(i);
        break;
      }
    }
  }

  @Override
  public void onMuleProjectOpened(IProject project) {}

  @Override
  public void onMuleProjectClosed(IProject project) {
    // Only the close of this listener's own project unregisters both subscriptions; opening a
    // project needs no action.
    if (this.project.equals(project)) {
      eventBusHelper.unregister();
    }

  }


}
