/*
 * Warns listeners of the shared Mule project event type that a project is about to be deleted,
 * carrying the IMuleProject model.
 */
package org.mule.tooling.core.event.resource;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * A Mule project is about to be deleted.
 */
public class MuleProjectPreDeleteEvent implements IEvent<IMuleProjectEventListener> {

  private final IMuleProject project;

  public MuleProjectPreDeleteEvent(IMuleProject project) {
    this.project = project;
  }

  @Override
  public EventType<IMuleProjectEventListener> getAssociatedType() {
    return CoreEventTypes.ON_MULE_PROJECT_EVENT;
  }

  @Override
  public void dispatch(IMuleProjectEventListener handler) {
    // The project model is handed over before deletion, while it is still available to the
    // listener.
    handler.onMuleProjectPreDelete(project);
  }

  public IMuleProject getProject() {
    return project;
  }
}
