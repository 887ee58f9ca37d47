/*
 * Carries a project and the DocumentContent about to be indexed. It reports PRE_INDEX as its type,
 * and dispatch passes both to each IPreIndexEventListener's preIndex.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.indexer.DocumentContent;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PreIndexEvent implements IEvent<IPreIndexEventListener> {

  private DocumentContent document;
  private IProject project;

  /**
   * The document comes first and the project second, while preIndex takes the project first.
   */
  public PreIndexEvent(DocumentContent document, IProject indexedProject) {
    this.document = document;
    this.project = indexedProject;
  }

  public EventType<IPreIndexEventListener> getAssociatedType() {
    return DocumentIndexerEvents.PRE_INDEX;
  }

  @Override
  public void dispatch(IPreIndexEventListener handler) {
    handler.preIndex(project, document);
  }

}
