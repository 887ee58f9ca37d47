/*
 * Callback for POM_DELETED listeners, receiving the deleted resource and the project it belongs
 * to.
 */
package org.mule.tooling.maven.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface PomDeletedEventHandler extends IEventHandler {
    void onPomDeleted(IResource resource, IProject project);
}
