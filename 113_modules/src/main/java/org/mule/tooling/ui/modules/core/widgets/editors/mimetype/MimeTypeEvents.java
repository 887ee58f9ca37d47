/*
 * Holds the event type that announces a removed parameter to IParameterRemovedListener handlers.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import org.mule.tooling.utils.eventbus.EventType;

public final class MimeTypeEvents {

    public static final EventType<IParameterRemovedListener> ON_PARAMETER_REMOVED = EventType.id("ON_PARAMETER_REMOVED");

    private MimeTypeEvents() {
    }
}
