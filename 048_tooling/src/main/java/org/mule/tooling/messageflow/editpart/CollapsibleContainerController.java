/*
 * Records which containers of a Mule configuration are collapsed on the canvas. Each record is
 * keyed by project name, configuration name and the container's path, and the records are kept
 * pointing at the same containers as the flow changes. Three event-bus listeners, registered in
 * the constructor, react to moves, canvas creations and deletions by rewriting the numeric markers
 * in stored paths, which shifts the siblings that follow the changed position up or down. Edit
 * parts add, remove and query records through the shared default instance, which also holds a
 * preview figure per record for use as a collapsed container's tooltip.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.IFigure;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.IMessageFlowEntityDeletedEventListener;
import org.mule.tooling.core.event.IMessageFlowEntityMovedListener;
import org.mule.tooling.core.event.MessageFlowEventTypes;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.INewElementCreatedOnCanvasListener;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathNode;
import org.mule.tooling.utils.UtilsPlugin;

public class CollapsibleContainerController {

  /**
   * Maps a sibling index to its shifted value; the listeners pass +1 when an entity is inserted
   * and -1 when one is removed.
   */
  @FunctionalInterface
  private static interface MovePath { int move(int level);}

  /**
   * Holder class: the instance is built when getDefault first loads this class.
   */
  private static class Singleton {

    private final static CollapsibleContainerController instance = new CollapsibleContainerController();
  }

  public static CollapsibleContainerController getDefault() {
    return Singleton.instance;
  }

	/**
	 * Collapsed-container records, in a concurrent key set so entries can be removed while a loop
	 * iterates over it without ConcurrentModificationException.
	 */
	private Set<CollapsibleContainerDefinition> containers;
  /**
   * Tooltip preview per record, looked up by CollapsibleContainerDefinition equality.
   */
  private Map<CollapsibleContainerDefinition, IFigure> previewImages;

	public CollapsibleContainerController() {
	  this.containers = ConcurrentHashMap.newKeySet();
		this.previewImages = new HashMap<>();
		registerMessageFlowEntityMovedListener();
		registerOnElementCreatedOnCanvasListener();
		registerOnMessageFlowEntityDeletedListener();
	}

  private void registerMessageFlowEntityMovedListener() {
	  // Handles a move in three steps: take out the records under the old path, renumber siblings,
	  // then put the taken records back under the new path.
	  MuleCorePlugin.getEventBus().registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_MOVED, new IMessageFlowEntityMovedListener() {
      public void onMessageFlowEntityMoved(IMuleProject project, MuleConfiguration muleConfig,IMessageFlowEntity entity, MulePath oldPath) {
        // A null old path leaves nothing to renumber, and an empty set means no record can be
        // affected.
        if (oldPath != null && !containers.isEmpty()) {
          final CollapsibleContainerDefinition def = new CollapsibleContainerDefinition(project, muleConfig, oldPath);
          // Records whose path string starts with the old path, covering the moved container
          // itself and any collapsed container nested in it.
          Set<CollapsibleContainerDefinition> toRemove = getCollapsedChildren(def);
          MulePath newPath = muleConfig.getPathFor(entity,project);
          // Removed before renumbering so the shifts below do not also rewrite the moved records;
          // they are re-added under the new path afterwards.
          removeContainers(toRemove);
          // Different parent or depth: siblings after the old position close the gap (-1) and
          // siblings at or after the new position make room (+1). Example: moving from index 2
          // under one parent to index 0 under another turns a record at old-parent index 3 into 2
          // and a record at new-parent index 0 into 1.
          if (!sameLevel(oldPath,newPath)) {
            doUpdateLevel(project.getName(),muleConfig.getName(),oldPath,(level)->level-1);
            doUpdateLevel(project.getName(),muleConfig.getName(),newPath,(level)->level+1);
          } else if (oldPath.getLastNode() != null && newPath.getLastNode() != null){
              try {
                int oldIdx = Integer.parseInt(oldPath.getLastNode().getMarker());
                int newIdx = Integer.parseInt(newPath.getLastNode().getMarker());
                updateFromTo(oldIdx,newIdx,newPath, muleConfig.getName(), project.getName());
              } catch (NumberFormatException e) {
                MuleCorePlugin.logError("Cant parse int from path", e);
              }
            }
          // Each taken-out record gets its path rewritten by replacing the old path text with the
          // new one.
          Set<CollapsibleContainerDefinition>  toAdd = getMovedDefs(toRemove,oldPath, newPath);
          addContainers(toAdd);
          // Activating the moved edit part makes a collapsible one re-read its state from this
          // controller, so it collapses or expands to match its new path.
          MessageFlowEditor editor = MessageFlowUtils.getFlowEditorFromActivePage();
          if (editor != null) {
            EntityEditPart<?> editPart = editor.findEditPart(entity);
            if (editPart instanceof ICollapsibleEditPart) {
              editPart.activate();
            }
          }
        }
      }
    });
  }

  private void registerOnElementCreatedOnCanvasListener() {
    // After an element is dropped on the canvas, records at or after its position shift up by one,
    // and the new edit part is activated so it applies any collapsed state now recorded at its
    // path.
    UtilsPlugin.getEventBus().registerListener(EditPartEventTypes.ON_ELEMENT_CREATED_ON_CANVAS, new INewElementCreatedOnCanvasListener() {
      @Override
      public void onCreatedNewElementOnCanvas(IMuleProject project, IMessageFlowEntity createdEntity) {
        if (!containers.isEmpty()) {
          MessageFlowEditor editor = MessageFlowUtils.getFlowEditorFromActivePage();
          if (editor != null) {
            String muleProject = project.getName();
            String muleConfig = editor.getMuleConfiguration().getName();
            MovePath to = (pos) -> pos + 1;
            updateLevel(createdEntity, muleProject, muleConfig, to);
            EntityEditPart<?> editPart = editor.findEditPart(createdEntity);
            if (editPart != null)
              editPart.activate();
          }
        }
      }
    });
  }

  private void registerOnMessageFlowEntityDeletedListener() {
    // After a node is deleted, records at or after its position under the same parent shift down
    // by one, using the configuration of the editor on the active page.
    MuleCorePlugin.getEventBus().registerListener(MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_DELETED, new IMessageFlowEntityDeletedEventListener() {
      @Override
      public void onNodeDeleted(IMuleProject project, IFile configFile, MuleConfiguration muleConfig, IMessageFlowEntity node) {
        if (!containers.isEmpty()) {
          MessageFlowEditor editor = MessageFlowUtils.getFlowEditorFromActivePage();
          if (editor != null) {
            MovePath to = (x) -> x - 1;
            updateLevel(node, project.getName(), editor.getMuleConfiguration().getName(), to);
          }
        }
      }
    });
  }

  private void removeContainers(Set<CollapsibleContainerDefinition> toRemove) {
    for (CollapsibleContainerDefinition c : toRemove) {
      removeContainer(c);
    }
  }

  private void addContainers(Set<CollapsibleContainerDefinition>  toAdd) {
    for (CollapsibleContainerDefinition c : toAdd) {
      addContainer(c);
    }
  }

  /**
   * Renumbers records when an entity moves within one parent from oldIdx to newIdx; records under
   * that parent whose marker at the moved level lies in the inclusive range move one step toward
   * the vacated slot. Example: oldIdx 1, newIdx 3 turns indices 2 and 3 into 1 and 2; oldIdx 3,
   * newIdx 1 turns 1 and 2 into 2 and 3.
   */
  protected void updateFromTo(int oldIdx, int newIdx, MulePath newPath, String muleConfig, String muleProject) {
    for (CollapsibleContainerDefinition c : containers) {
      if (c.getAppName().equals(muleProject) && c.getConfigName().equals(muleConfig)) {
        MulePath containerPath = MulePath.fromPath(c.getPath());
        if (isRelativePath(containerPath, newPath)) {
          try {
            // Depth of the moved node; the record's marker at this depth is the one compared with
            // the range.
            int level = newPath.getNodes().size() - 1;
            int containerIdx = Integer.parseInt(containerPath.getNodes().get(level).getMarker());
            int bottom = Integer.min(oldIdx, newIdx);
            int top = Integer.max(oldIdx, newIdx);
            if (containerIdx >= bottom && containerIdx <= top) {
              if (oldIdx < newIdx) {
                containerIdx = containerIdx - 1;
                c.setPath(updateNode(containerPath.toPath(), containerIdx, level));
              } else {
                containerIdx = containerIdx + 1;
                c.setPath(updateNode(containerPath.toPath(), containerIdx, level));
              }
            }
          } catch (NumberFormatException e) {
            MuleCorePlugin.logError("Cant parse int from path", e);
          }
        }
      }
    }
  }

  /**
   * True when both paths have the same number of nodes and the same prefix without their last
   * node, so the two nodes are siblings under one parent.
   */
  private boolean sameLevel(MulePath path, MulePath otherPath) {
    int size = path.getNodes().size();
    int oldSize = otherPath.getNodes().size();
    MulePath oldLevelPath = getLevelPath(otherPath, oldSize- 1);
    MulePath newLevelPath = getLevelPath(path, size - 1);
    if (size == oldSize && oldLevelPath.toPath().equals(newLevelPath.toPath())){
      return true;
    }
    return false;
  }

  /**
   * Applies move to the marker at mulePath's depth of every record in the project and
   * configuration that lies under mulePath's parent and whose marker is at least mulePath's last
   * marker. Example: a deletion at index 2 with x-1 turns records at 2 and 5 into 1 and 4 and
   * leaves a record at 1 alone.
   */
  protected void doUpdateLevel(String muleProject, String muleConfig, MulePath mulePath, MovePath move) {
    for (CollapsibleContainerDefinition k : containers) {
      MulePath path = MulePath.fromPath(k.getPath());
      if (k.getAppName().equals(muleProject) && k.getConfigName().equals(muleConfig) && isRelativePath(path, mulePath)) {
        try {
          int baseValue = Integer.parseInt(mulePath.getLastNode().getMarker());
          int index = mulePath.getNodes().size() - 1;
          int kValue = Integer.parseInt(path.getNodes().get(index).getMarker());
          if (baseValue <= kValue) {
            // Clamped so a shift never writes a negative marker.
            int newValue = (move.move(kValue) > 0) ? move.move(kValue) : 0;
            k.setPath(updateNode(k.getPath(), newValue, index));
          }
        } catch (NumberFormatException e) {
          MuleCorePlugin.logError("Cant parse int form path", e);
        }
      }
    }
  }

  /**
   * Parses the path, replaces the node at index with a node carrying the flow name and the new
   * marker, and returns the rebuilt path through toString.
   */
  private String updateNode(String path, int value, int index) {
    MulePath newPath = MulePath.fromPath(path);
    newPath.getNodes().set(index, new MulePathNode(newPath.getFlowName(), String.valueOf(value)));
    return newPath.toString();
  }

  /**
   * String-prefix check that path lies under mulePath's parent, meaning it starts with mulePath's
   * nodes minus the last one.
   */
  private boolean isRelativePath(MulePath path, MulePath mulePath) {
    int level = mulePath.getNodes().size() - 1;
    MulePath levelPath = getLevelPath(mulePath, level);
    return path.toPath().startsWith(levelPath.toPath());
  }

  /**
   * Builds a path with the same flow name and only the first level nodes; level 0 gives a path
   * with no nodes.
   */
  private MulePath getLevelPath(MulePath path, int level) {
    MulePath levelPath = new MulePath(path.getFlowName());
    for (int toAdd = 0; toAdd < level; toAdd++) {
      levelPath.addNode(path.getNodes().get(toAdd));
    }
    return levelPath;
  }


	/**
	 * Builds new records in the same project and configuration with paths reparented from moveFrom
	 * to moveTo; the input records are left unchanged.
	 */
	protected Set<CollapsibleContainerDefinition> getMovedDefs(Set<CollapsibleContainerDefinition> defs, MulePath moveFrom, MulePath moveTo) {
    Set<CollapsibleContainerDefinition> moved = Sets.newConcurrentHashSet();
    for (CollapsibleContainerDefinition d : defs) {
      moved.add(new CollapsibleContainerDefinition(d.getAppName(), d.getConfigName(), reparentPath(d.getPath(), moveFrom, moveTo)));
    }
    return moved;
  }

  private String reparentPath(String path, MulePath moveFrom, MulePath moveTo) {
	  // String.replace rewrites every occurrence of the old path text, not only the leading one.
	  return path.replace(moveFrom.toPath(), moveTo.toPath());
  }

  /**
   * Collects records in the same project and configuration whose path string starts with def's
   * path, including def's own record if one is stored.
   */
  protected Set<CollapsibleContainerDefinition> getCollapsedChildren(CollapsibleContainerDefinition def){
	  String path = def.getPath();
    Set<CollapsibleContainerDefinition> children = Sets.newConcurrentHashSet();
		for(CollapsibleContainerDefinition c : containers){
			if(c.getAppName().equals(def.getAppName()) && c.getConfigName().equals(def.getConfigName()) && c.getPath().startsWith((path))){
				children.add(c);
			}
		}
    return children;
  }

  public void addContainer(IMuleProject muleProject, MuleConfiguration muleConfig, MulePath path) {
    CollapsibleContainerDefinition def = new CollapsibleContainerDefinition(muleProject, muleConfig, path);
    addContainer(def);
  }

  /**
   * Stores or replaces the preview figure for def.
   */
  public void savePreviewImage(CollapsibleContainerDefinition def, IFigure previewFigure) {
  	previewImages.put(def,previewFigure);
  }

  /**
   * Skips def when an equal record is already stored.
   */
  private void addContainer(CollapsibleContainerDefinition def) {
    for (CollapsibleContainerDefinition d : containers) {
        if (def.equals(d)) {
            return;
        }
    }
    containers.add(def);
  }

  public void removeContainer(IMuleProject muleProject, MuleConfiguration muleConfig, MulePath path) {
    CollapsibleContainerDefinition def = new CollapsibleContainerDefinition(muleProject, muleConfig, path);
    removeContainer(def);
  	previewImages.remove(def);
  }

  /**
   * Removes every equal record; removal during iteration is supported by the concurrent set.
   */
  private void removeContainer(CollapsibleContainerDefinition def){
    for (CollapsibleContainerDefinition d : containers) {
        if (def.equals(d)) {
            containers.remove(d);
        }
    }
  }

  /**
   * Builds a record from the arguments and reports whether an equal one is stored.
   */
  public boolean isCollapsed(IMuleProject muleProject, MuleConfiguration muleConfig, MulePath path) {
    CollapsibleContainerDefinition def = new CollapsibleContainerDefinition(muleProject, muleConfig, path);
    for(CollapsibleContainerDefinition d : containers){
      if(d.equals(def)){
        return true;
      }
    }
    return false;
  }

  /**
   * Finds the entity's current path in open editors; when it is not found or has no path, no
   * record is shifted.
   */
  private void updateLevel(IMessageFlowEntity createdEntity, String muleProject, String muleConfig, MovePath to) {
    MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(createdEntity);
    if (entityRef != null) {
      MulePath mulePath = entityRef.getMulePath();
      if (mulePath != null) {
        doUpdateLevel(muleProject, muleConfig, mulePath, to);
      }
    }
  }

  /**
   * Drops records in the design context's current project and the given configuration whose path
   * no longer resolves, in the editor's viewer, to an edit part implementing ICollapsibleEditPart,
   * together with their previews.
   */
  public void updateContainers(String muleConfig, MessageFlowEditor editor) {
    String muleProject = MuleCorePlugin.getDesignContext().getMuleProject().getName();
    for (CollapsibleContainerDefinition c : containers) {
      if (c.getAppName().equals(muleProject) && c.getConfigName().equals(muleConfig)) {
        MessageFlowEntity entityForMulePath = MessageFlowUtils.findEntityForMulePathInOpenEditors(c.getPath(), muleProject);
        final EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(editor.getViewer(), entityForMulePath);
        if (!(editPart instanceof ICollapsibleEditPart)) {
          containers.remove(c);
          previewImages.remove(c);
        }
      }
    }
  }

  /**
   * Returns the stored preview for def, or absent when def is absent or nothing was saved for it.
   */
  public Optional<IFigure> getPreviewImage(Optional<CollapsibleContainerDefinition> def) {
  	if(def.isPresent() && previewImages.containsKey(def.get())){
  		return Optional.of(previewImages.get(def.get()));
		}
  	return Optional.absent();
  }

}
