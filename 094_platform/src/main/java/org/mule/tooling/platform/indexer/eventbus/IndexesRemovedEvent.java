/*
 * Carries a project and the list of paths whose indexes were removed. It reports INDEXES_REMOVED
 * as its type, and dispatch hands both values to each IIndexesRemovedEventListener.
 */
package org.mule.tooling.platform.indexer.eventbus;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class IndexesRemovedEvent implements IEvent<IIndexesRemovedEventListener> {

  private List<IPath> paths;
  private IProject project;

  /**
   * The paths come first and the project second, which is the reverse of the order that
   * indexesRemoved receives them in. The list is stored as given.
   */
  public IndexesRemovedEvent(List<IPath> path, IProject indexedProject) {
    this.paths = path;
    this.project = indexedProject;
  }

  public EventType<IIndexesRemovedEventListener> getAssociatedType() {
    return DocumentIndexerEvents.INDEXES_REMOVED;
  }

  @Override
  public void dispatch(IIndexesRemovedEventListener handler) {
    handler.indexesRemoved(project, paths);
  }

}
