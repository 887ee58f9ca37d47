/*
 * Callback for a newly arrived message; the exception definition can be null, as the
 * single-argument event constructor passes.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface INewMuleMessageArrivedHandler extends IEventHandler {

  void onMessageArrived(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionFieldDefinition);
}
