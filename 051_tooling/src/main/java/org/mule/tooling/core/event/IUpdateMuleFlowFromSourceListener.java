/*
 * No-argument callback for a flow updated from source; it names no flow or project.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IUpdateMuleFlowFromSourceListener extends IEventHandler {
  
  void onFlowUpdatedFromSource();

}
