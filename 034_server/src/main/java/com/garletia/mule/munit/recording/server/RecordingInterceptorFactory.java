/*
 * Supplies recording interceptors to the Mule runtime once RecordingPlugin registers this class as
 * a custom service. The runtime injects the expression manager and asks intercept about each
 * component location. For the locations it accepts, the runtime calls get to obtain an
 * interceptor, and every interceptor shares the injected expression language.
 */
package com.garletia.mule.munit.recording.server;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.validation.constraints.NotNull;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.interception.ProcessorInterceptorFactory;
import org.mule.runtime.api.lifecycle.Lifecycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class RecordingInterceptorFactory implements ProcessorInterceptorFactory, Lifecycle {

    private static final transient Logger LOGGER = LoggerFactory.getLogger(RecordingInterceptorFactory.class);

    @NotNull
    @Inject
    @Named("_muleExpressionManager")
    private ExpressionLanguage expressionLanguage;

    @Override
    public void initialise() {
        // Evaluate a trivial expression once during initialisation
        expressionLanguage.evaluate("null", BindingContext.builder().build());

        LOGGER.info("Initialised");
    }

    @Override
    public void start() {
        LOGGER.info("Started");
    }

    @Override
    public boolean intercept(ComponentLocation location) {
        // Flows, routes and sources are skipped, and every other component type is intercepted.
        // For example, a location whose type is SOURCE returns false and is never recorded.
        switch (location.getComponentIdentifier().getType()) {
            case FLOW:
            case ROUTE:
            case SOURCE:
                LOGGER.debug(String.format("Do not intercept %s", location.getLocation()));
                return false;
            default:
                LOGGER.debug(String.format("Intercept %s", location.getLocation()));
                return true;
        }
    }

    @Override
    public RecordingInterceptor get() {
        // Returns a new interceptor on each call. Interceptors hold no state beyond the shared
        // expression language.
        return new RecordingInterceptor(expressionLanguage);
    }

    @Override
    public void stop() {
        LOGGER.info("Stopped");
    }

    @Override
    public void dispose() {
        LOGGER.info("Disposed");
    }
}
