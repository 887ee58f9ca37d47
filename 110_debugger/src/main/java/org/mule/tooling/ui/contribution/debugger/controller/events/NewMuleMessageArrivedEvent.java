/*
 * Carries a message's info and an optional exception definition through the bus under the
 * message-arrived type, handing both to the handler in dispatch.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class NewMuleMessageArrivedEvent implements IEvent<INewMuleMessageArrivedHandler> {

  private MuleMessageInfo muleMessageInfo;
  private ObjectFieldDefinition exceptionThrown;

  public NewMuleMessageArrivedEvent(MuleMessageInfo muleMessageInfo) {
    // Delegates with a null exception, so handlers must accept a null second argument.
    this(muleMessageInfo, null);
  }

  public NewMuleMessageArrivedEvent(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown) {
    this.muleMessageInfo = muleMessageInfo;
    this.exceptionThrown = exceptionThrown;
  }

  public EventType<INewMuleMessageArrivedHandler> getAssociatedType() {
    return DebuggerEventTypes.MULE_MESSAGE_ARRIVED;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void dispatch(INewMuleMessageArrivedHandler handler) {
    // Hands over both values in the order the constructor took them.
    handler.onMessageArrived(muleMessageInfo, exceptionThrown);
  }
}
