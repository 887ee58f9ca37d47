/*
 * Passes NagiosMonitorPublisher and the handler type for lists of metrics to the inherited
 * bindInternalHandler helper from the overridden configureModule hook.
 */
package com.garletia.agent.monitoring.publisher.configuration.guice;

import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.domain.monitoring.Metric;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.monitoring.publisher.NagiosMonitorPublisher;

import java.util.ArrayList;

public class NagiosModuleProvider extends BaseModuleProvider {

	@Override
	protected void configureModule(Binder binder) {
		// The empty anonymous TypeLiteral subclass keeps the full generic type
		// InternalMessageHandler<ArrayList<Metric>> at runtime, which a plain Class object would
		// lose to erasure.
		bindInternalHandler(binder, NagiosMonitorPublisher.class, new TypeLiteral<InternalMessageHandler<ArrayList<Metric>>>() {
		});
	}

}
