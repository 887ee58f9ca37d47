/*
 * Registers the analytics event-tracking handler with Guice as the internal message handler for
 * agent tracking notifications.
 */
package com.garletia.agent.eventtracker.analytics.configuration.guice;

import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.eventtracker.analytics.EventTrackingAnalyticsInternalHandler;
import com.garletia.agent.handlers.InternalMessageHandler;

public class AnalyticsEventTrackerModuleProvider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
        // The empty anonymous TypeLiteral subclass keeps the generic argument past erasure, so
        // bindInternalHandler receives the full InternalMessageHandler<AgentTrackingNotification>
        // type rather than a raw class.
        bindInternalHandler(binder, EventTrackingAnalyticsInternalHandler.class,
                new TypeLiteral<InternalMessageHandler<AgentTrackingNotification>>() {});
    }
}
