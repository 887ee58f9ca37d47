/*
 * Handler for INDEXES_REMOVED, called by IndexesRemovedEvent.dispatch with the project and the
 * list of removed paths.
 */
package org.mule.tooling.platform.indexer.eventbus;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IIndexesRemovedEventListener extends IEventHandler {

  public void indexesRemoved(IProject indexedProject, List<IPath> paths);


}
