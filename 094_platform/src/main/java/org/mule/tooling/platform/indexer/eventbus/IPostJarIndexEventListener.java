/*
 * Handler for POST_JAR_INDEX, called by PostJarIndexEvent.dispatch with the project and the
 * indexed IPackageFragmentRoot.
 */
package org.mule.tooling.platform.indexer.eventbus;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPostJarIndexEventListener extends IEventHandler {

  public void postIndex(IProject indexedProject, IPackageFragmentRoot packageFragmentIndexed);

}
