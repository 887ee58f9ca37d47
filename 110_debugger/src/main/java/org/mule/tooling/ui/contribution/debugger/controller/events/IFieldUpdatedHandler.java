package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.mule.tooling.utils.eventbus.IEventHandler;

/**
* 
* Event triggered every time a field was updated on the debugger
* 
*/
public interface IFieldUpdatedHandler extends IEventHandler {

  /**
   * Receives the definition carried by FieldUpdatedEvent when it is dispatched.
   */
  void onFieldUpdated(ObjectFieldDefinition updatedFieldDefinition);
}
