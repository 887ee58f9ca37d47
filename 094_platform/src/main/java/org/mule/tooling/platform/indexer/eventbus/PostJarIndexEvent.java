/*
 * Carries a project and the IPackageFragmentRoot that was just indexed. It reports POST_JAR_INDEX
 * as its type, and dispatch passes both to each IPostJarIndexEventListener.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PostJarIndexEvent implements IEvent<IPostJarIndexEventListener> {

  private IProject project;
  private IPackageFragmentRoot packageFragmentIndexed;

  /**
   * Unlike PreIndexEvent and PostIndexEvent, the project comes first here, matching the listener's
   * argument order.
   */
  public PostJarIndexEvent(IProject indexedProject, IPackageFragmentRoot packageFragmentIndexed) {
    this.project = indexedProject;
    this.packageFragmentIndexed = packageFragmentIndexed;
  }

  public EventType<IPostJarIndexEventListener> getAssociatedType() {
    return DocumentIndexerEvents.POST_JAR_INDEX;
  }

  @Override
  public void dispatch(IPostJarIndexEventListener handler) {
    handler.postIndex(project, packageFragmentIndexed);
  }

}
