/*
 * Guice configuration that hands CloudwatchMonitorPublisher to the inherited bindInternalHandler
 * as the handler for internal messages carrying an ArrayList of Metric.
 */
package com.garletia.agent.monitoring.publisher.configuration.guice;

import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.domain.monitoring.Metric;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.monitoring.publisher.CloudwatchMonitorPublisher;

import java.util.ArrayList;

public class CloudwatchMonitorModuleProvider extends BaseModuleProvider
{

    @Override
    protected void configureModule(Binder binder)
    {
        // The empty anonymous TypeLiteral subclass keeps the full generic type at runtime, which a
        // plain Class literal would erase to InternalMessageHandler.
        bindInternalHandler(binder, CloudwatchMonitorPublisher.class,
                new TypeLiteral<InternalMessageHandler<ArrayList<Metric>>>()
                {
                });
    }

}
