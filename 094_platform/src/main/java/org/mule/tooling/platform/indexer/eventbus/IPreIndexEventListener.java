/*
 * Handler for PRE_INDEX, called by PreIndexEvent.dispatch with the project and the DocumentContent
 * to be indexed.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.indexer.DocumentContent;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPreIndexEventListener extends IEventHandler {

  public void preIndex(IProject indexedProject, DocumentContent document);


}
