/*
 * Wraps an updated field definition in an event tied to the field-updated type, so the bus can
 * route it to field-updated handlers.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Fired when the value of a field is updated.
 * 
 */
public class FieldUpdatedEvent implements IEvent<IFieldUpdatedHandler> {

  /**
   * Final and set only in the constructor; a null definition is passed to handlers unchanged.
   */
  private final ObjectFieldDefinition updatedFieldDefinition;

  public ObjectFieldDefinition getUpdatedFieldDefinition() {
    return updatedFieldDefinition;
  }

  public FieldUpdatedEvent(ObjectFieldDefinition updatedFieldDefinition) {
    this.updatedFieldDefinition = updatedFieldDefinition;
  }

  public EventType<IFieldUpdatedHandler> getAssociatedType() {
    return DebuggerEventTypes.FIELD_UPDATED;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void dispatch(IFieldUpdatedHandler handler) {
    handler.onFieldUpdated(updatedFieldDefinition);
  }
}
