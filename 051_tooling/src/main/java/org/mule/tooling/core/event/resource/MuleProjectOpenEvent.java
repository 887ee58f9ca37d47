/*
 * Announces an opened Mule project through the same event type as the close and pre-close events.
 * Listeners distinguish it only by which callback it invokes.
 */
package org.mule.tooling.core.event.resource;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * A Mule project was opened (or created) in the workspace.
 */
public class MuleProjectOpenEvent implements IEvent<IMuleProjectEventListener> {

  private final IProject project;

  public MuleProjectOpenEvent(IProject project) {
    this.project = project;
  }

  @Override
  public EventType<IMuleProjectEventListener> getAssociatedType() {
    return CoreEventTypes.ON_MULE_PROJECT_EVENT;
  }

  @Override
  public void dispatch(IMuleProjectEventListener handler) {
    // Hands the listener the plain workspace project, as the close event does, rather than the
    // Mule project model.
    handler.onMuleProjectOpened(project);
  }

  public IProject getProject() {
    return project;
  }
}
