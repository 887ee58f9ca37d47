/*
 * Carries the project being closed or deleted to listeners registered under the API project event
 * type. Dispatching calls each listener's pre-close hook with that project.
 */
package org.mule.tooling.core.event.resource;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IApiProjectEventListener;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * An API project is about to be closed or deleted.
 */
public class ApiProjectPreCloseEvent implements IEvent<IApiProjectEventListener> {

  private final IProject project;

  public ApiProjectPreCloseEvent(IProject project) {
    this.project = project;
  }

  @Override
  public EventType<IApiProjectEventListener> getAssociatedType() {
    return CoreEventTypes.ResourceEvents.ON_API_PROJECT_EVENT;
  }

  @Override
  public void dispatch(IApiProjectEventListener handler) {
    // The same hook serves both closing and deleting, so a listener cannot tell them apart from
    // this event.
    handler.onApiProjectPreClose(project);
  }

  public IProject getProject() {
    return project;
  }
}
