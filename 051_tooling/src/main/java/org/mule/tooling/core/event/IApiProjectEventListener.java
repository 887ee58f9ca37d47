/*
 * Pre-close hook for API projects; its default body is empty, so overriding it is optional.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IApiProjectEventListener extends IEventHandler {

    default void onApiProjectPreClose(final IProject project) {}

}
