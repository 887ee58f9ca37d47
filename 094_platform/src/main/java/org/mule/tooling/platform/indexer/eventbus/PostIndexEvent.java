/*
 * Carries a project and the DocumentContent just indexed. It reports POST_INDEX as its type, and
 * dispatch passes both values to each IPostIndexEventListener's postIndex.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.indexer.DocumentContent;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PostIndexEvent implements IEvent<IPostIndexEventListener> {

  private DocumentContent document;
  private IProject project;

  /**
   * The document comes first and the project second, while postIndex takes the project first.
   */
  public PostIndexEvent(DocumentContent document, IProject indexedProject) {
    this.document = document;
    this.project = indexedProject;
  }

  public EventType<IPostIndexEventListener> getAssociatedType() {
    return DocumentIndexerEvents.POST_INDEX;
  }

  @Override
  public void dispatch(IPostIndexEventListener handler) {
    handler.postIndex(project, document);
  }

}
