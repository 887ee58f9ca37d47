/*
 * Event-bus handler with one no-argument callback, dispatched by LayoutPropertiesEditorRequest.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ILayoutPropertiesEditorRequested extends IEventHandler {

    void onLayoutRequested();
}
