/*
 * Handler contract for auto-mapping clicks, called by AutoMappingClickEvent.dispatch with the
 * source and target mapping nodes.
 */
package org.mule.tooling.dfl.ui.graphical.events;

import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IAutoMappingClick extends IEventHandler {

    void onAutoMappingclick(MappingNode sourceMappingNode, MappingNode targetMappingNode);

}
