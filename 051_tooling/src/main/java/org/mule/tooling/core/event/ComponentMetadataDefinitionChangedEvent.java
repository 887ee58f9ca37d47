/*
 * Event that tells listeners of ON_COMPONENT_METADATA_DEFINITION_CHANGED that a project's
 * component metadata changed, handing the project and the metadata kind to each handler in
 * dispatch.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ComponentMetadataDefinitionChangedEvent implements IEvent<IComponentMetadataDefinitionChangedListener> {

  /**
   * Which part of a component's metadata changed: its input parameters or its output.
   */
  public static enum CompenentMetadataType {
    INPUT_PARAMS, OUTPUT
  }

  private IMuleProject project;
  private CompenentMetadataType type;

  public ComponentMetadataDefinitionChangedEvent(IMuleProject project, CompenentMetadataType type) {
    this.project = project;
    this.type = type;
  }

  @Override
  public EventType<IComponentMetadataDefinitionChangedListener> getAssociatedType() {
    return CoreEventTypes.ON_COMPONENT_METADATA_DEFINITION_CHANGED;
  }

  @Override
  public void dispatch(IComponentMetadataDefinitionChangedListener handler) {
    handler.onComponentMetadataDefinitionChanged(project, type);
  }

}
