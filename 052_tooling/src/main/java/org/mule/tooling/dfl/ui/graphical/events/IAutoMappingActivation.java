/*
 * Handler contract for auto-mapping activation, called by AutoMappingActivationEvent.dispatch with
 * the source and target mapping nodes.
 */
package org.mule.tooling.dfl.ui.graphical.events;

import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IAutoMappingActivation extends IEventHandler {

    void onAutoMappingActivation(MappingNode sourceMappingNode, MappingNode targetMappingNode);

}
