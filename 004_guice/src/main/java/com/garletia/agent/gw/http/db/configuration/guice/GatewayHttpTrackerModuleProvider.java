/*
 * Guice module provider whose configureModule binds the database handler for gateway HTTP
 * analytics events as an internal message handler of AnalyticsHttpEvent.
 */
package com.garletia.agent.gw.http.db.configuration.guice;

import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.gw.http.db.GatewayHttpEventsDBInternalHandler;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;

public class GatewayHttpTrackerModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    // The anonymous TypeLiteral subclass keeps the generic argument AnalyticsHttpEvent at runtime,
    // which a plain Class object would lose to erasure.
    bindInternalHandler(binder, GatewayHttpEventsDBInternalHandler.class,
                        new TypeLiteral<InternalMessageHandler<AnalyticsHttpEvent>>() {});
  }
}
