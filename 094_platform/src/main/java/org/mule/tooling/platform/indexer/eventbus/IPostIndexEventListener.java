/*
 * Handler for POST_INDEX, called by PostIndexEvent.dispatch with the indexed project and its
 * DocumentContent.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.indexer.DocumentContent;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPostIndexEventListener extends IEventHandler {

  public void postIndex(IProject indexedProject, DocumentContent document);


}
