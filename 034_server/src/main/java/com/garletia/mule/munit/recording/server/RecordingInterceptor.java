/*
 * Records each intercepted processor call as messages sent through the shared recording server.
 * The Mule runtime calls before ahead of a processor and after once it completes. Each builds a
 * Container holding a RecordedEvent snapshot, the root container name as the flow and the full
 * location as the processor, then hands it to RecordingServer.send. An after call for a failed
 * processor also adds the thrown error as a THROWABLE entry. Failures while sending are logged and
 * rethrown, so they reach the runtime's call of the interceptor.
 */
package com.garletia.mule.munit.recording.server;

import com.garletia.mule.munit.recording.commons.wrappers.Container;
import com.garletia.mule.munit.recording.commons.wrappers.RecordedEvent;
import com.garletia.mule.munit.recording.commons.wrappers.RecordedTypedValue;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.interception.InterceptionEvent;
import org.mule.runtime.api.interception.ProcessorInterceptor;
import org.mule.runtime.api.interception.ProcessorParameterValue;
import org.mule.runtime.api.metadata.TypedValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingInterceptor implements ProcessorInterceptor {

    private static final transient Logger LOGGER = LoggerFactory.getLogger(ProcessorInterceptor.class);
    /**
     * Every interceptor sends through the one server instance, and send drops messages while that
     * server is not running.
     */
    private static final RecordingServer SERVER = RecordingServer.getInstance();
    /**
     * Used to build the recorded snapshots of both events and thrown errors.
     */
    private final ExpressionLanguage expressionLanguage;

    RecordingInterceptor(@NotNull ExpressionLanguage expressionLanguage) {
        this.expressionLanguage = Objects.requireNonNull(expressionLanguage, "The expression language may not be null");
    }

    @Override
    public void before(ComponentLocation location, Map<String, ProcessorParameterValue> parameters, InterceptionEvent event) {
        try {
            SERVER.send(createBefore(event, location.getRootContainerName(), location.getLocation()));
        } catch (Exception cause) {
            LOGGER.error("There was a problem sending the interception", cause);
            // Rethrown after logging. The method declares no checked exceptions, so only unchecked
            // ones can arrive here, and they propagate to the runtime.
            throw cause;
        }
    }

    @Override
    public void after(ComponentLocation location, InterceptionEvent event, Optional<Throwable> thrown) {
        try {
            // The Optional holds a throwable only when the intercepted processor failed, and that
            // case gets the four-entry container with the THROWABLE key.
            if (thrown.isPresent()) {
                SERVER.send(createAfter(event, location.getRootContainerName(), location.getLocation(), thrown.get()));
            } else {
                SERVER.send(createAfter(event, location.getRootContainerName(), location.getLocation()));
            }

        } catch (Exception cause) {
            LOGGER.error("There was a problem sending the interception", cause);
            throw cause;
        }
    }

    /**
     * The entry order is EVENT, FLOW, PROCESSOR. Both after variants keep this order, and the
     * failure variant adds THROWABLE last.
     */
    private Container createBefore(InterceptionEvent event, String flow, String processor) {
        return new Container(
                Container.Type.BEFORE,
                new Container.Entry[]{
                        new Container.Entry(Container.Key.EVENT, new RecordedEvent(expressionLanguage, event)),
                        new Container.Entry(Container.Key.FLOW, flow),
                        new Container.Entry(Container.Key.PROCESSOR, processor)
                });
    }

    private Container createAfter(InterceptionEvent event, String flow, String processor) {
        return new Container(
                Container.Type.AFTER,
                new Container.Entry[]{
                        new Container.Entry(Container.Key.EVENT, new RecordedEvent(expressionLanguage, event)),
                        new Container.Entry(Container.Key.FLOW, flow),
                        new Container.Entry(Container.Key.PROCESSOR, processor)
                });
    }

    private Container createAfter(InterceptionEvent event, String flow, String processor, Throwable thrown) {
        return new Container(
                Container.Type.AFTER,
                new Container.Entry[]{
                        new Container.Entry(Container.Key.EVENT, new RecordedEvent(expressionLanguage, event)),
                        new Container.Entry(Container.Key.FLOW, flow),
                        new Container.Entry(Container.Key.PROCESSOR, processor),
                        new Container.Entry(Container.Key.THROWABLE, RecordedTypedValue.valueOf(expressionLanguage, TypedValue.of(thrown)))
                });
    }
}
