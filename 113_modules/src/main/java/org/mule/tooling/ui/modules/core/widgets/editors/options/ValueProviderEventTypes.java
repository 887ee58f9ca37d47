/*
 * Holds the one event type for value-provider events; the constructor throws, so even reflective
 * instantiation fails.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import org.mule.tooling.utils.eventbus.EventType;

public final class ValueProviderEventTypes {

    private ValueProviderEventTypes() {
        throw new IllegalAccessError("Not intended to be accessed");
    }

    public static final EventType<ValueProviderEventHandler> VALUE_PROVIDER_EVENT = EventType.id("VALUE_PROVIDER_EVENT");
}
