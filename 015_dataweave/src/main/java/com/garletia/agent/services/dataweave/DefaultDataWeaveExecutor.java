/*
 * Evaluates a DataWeave script from a preview request against a given expression manager and
 * returns the result as text. execute first builds a BindingContext with the standard event
 * bindings from the request's optional event, using null placeholders for missing parts. It then
 * evaluates the script, with a timeout session or directly, and serializes the result: values
 * already backed by a cursor stream are read as they are, and others go through DW_TRANSFORMATION
 * first. Script errors give a response carrying the error message, and other failures are wrapped
 * in DataWeaveExecutionException. Request values are Base64-decoded when they decode, and
 * otherwise used raw.
 */
package com.garletia.agent.services.dataweave;

import com.garletia.agent.domain.tooling.dataweave.model.DataWeaveExecutionException;
import com.garletia.agent.domain.tooling.dataweave.model.Event;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.services.RuntimeVersionService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.message.ItemSequenceInfo;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.security.Authentication;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.core.api.el.ExpressionManagerSession;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of dataWeave executor service
 */
@Named("default-dw-executor")
public class DefaultDataWeaveExecutor implements DataWeaveExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDataWeaveExecutor.class);
    private static final String DEFAULT_ATTRIBUTES_MEDIA_TYPE = "application/java";
    /**
     * A second script used by serializeResult to render any non-streamed result in DataWeave's own
     * output format, which manageCursorStream then reads.
     */
    public static final String DW_TRANSFORMATION = "output application/dw\n---\npayload";
    /**
     * The Map<String, TypedValue> type, used only for the shared EMPTY_VARS placeholder.
     */
    private static final DataType VARS_DATA_TYPE = DataType.builder()
            .mapType(Map.class)
            .keyType(String.class)
            .valueType(TypedValue.class)
            .build();

    private static final DataType MESAGE_DATA_TYPE = DataType.fromType(Message.class);

    /**
     * A single immutable empty vars value, shared by every call that has no variables.
     */
    private static final TypedValue EMPTY_VARS = new TypedValue(Collections.emptyMap(), VARS_DATA_TYPE);
    private static final Supplier<TypedValue> EMPTY_VARS_SUPPLIER = () -> EMPTY_VARS;

    /**
     * A single null-valued OBJECT placeholder, bound through its supplier wherever an event part
     * is missing.
     */
    private static final TypedValue NULL_TYPED_VALUE = new TypedValue(null, DataType.OBJECT);
    private static final Supplier<TypedValue> NULL_TYPED_VALUE_SUPPLIER = () -> NULL_TYPED_VALUE;

    @Inject
    protected RuntimeVersionService runtimeVersionService;

    @Override
    public PreviewResponse execute(PreviewRequest parameters, ExpressionManager expressionManager) {
        // An ExpressionRuntimeException from evaluation or serialization becomes a response with
        // only the error message set. Any other exception, including a DataWeaveExecutionException
        // from manageCursorStream, is wrapped again in a new DataWeaveExecutionException.
        try {
            TypedValue evaluate = evaluateExpression(parameters, expressionManager);
            // Parameters are dropped, so a result typed "application/json; charset=UTF-8" is
            // reported as "application/json".
            String mediaType = evaluate.getDataType().getMediaType().withoutParameters().toRfcString();
            return new PreviewResponse.Builder()
                    .setValid(true)
                    .setResult(serializeResult(evaluate, expressionManager))
                    .setMediaType(mediaType)
                    .build();
        } catch (ExpressionRuntimeException ex) {
            LOGGER.error("DataWeave :: Fail to execute script", ex);
            return new PreviewResponse.Builder().setErrorMessage(ex.getMessage()).build();
        } catch (Exception e) {
            LOGGER.error("DataWeave :: Error while executing script", e);
            throw new DataWeaveExecutionException("DataWeave :: Error while executing script", e);
        }
    }

    private TypedValue<?> evaluateExpression(PreviewRequest parameters, ExpressionManager expressionManager)
            throws ExpressionRuntimeException {
        BindingContext bindingContext = buildContextFromParameters(parameters);
        // The timed session is used only when the runtime supports sessions and the timeout is
        // positive. A timeout of 0 or less falls back to untimed evaluation. Try-with-resources
        // closes the session once evaluate returns.
        if (runtimeVersionService.supportsExpressionSession() && parameters.getTimeout() > 0) {
            try (ExpressionManagerSession expressionManagerSession = expressionManager.openSession(bindingContext)) {
                return expressionManagerSession.evaluate(parameters.getScript(), parameters.getTimeout());
            }
        } else {
            return expressionManager.evaluate(parameters.getScript(), bindingContext);
        }
    }

    private BindingContext buildContextFromParameters(PreviewRequest parameters) {
        BindingContext.Builder bindingBuilder = BindingContext.builder();
        // These five bindings are added on every call, with null values but the types a real event
        // would carry, so scripts that reference them get typed nulls.
        bindingBuilder.addBinding("authentication", new TypedValue<>(null, DataType.fromType(Authentication.class)));
        bindingBuilder.addBinding("correlationId", new TypedValue<>(null, DataType.STRING));
        bindingBuilder.addBinding("flow", new TypedValue<>(null, DataType.fromType(NamedObject.class)));
        bindingBuilder.addBinding("itemSequenceInfo", new TypedValue<>(null, DataType.fromType(ItemSequenceInfo.class)));
        bindingBuilder.addBinding("error",
                new TypedValue<>(null, DataType.fromType(org.mule.runtime.api.message.Error.class)));

        Event event = parameters.getEvent();
        if (event != null) {
            // Null and empty variables are treated alike and bound to the shared empty map.
            // Otherwise each value is converted with asTypedValue, and the map is typed as Map
            // with the application/java media type.
            if (event.getVariables() != null && !event.getVariables().isEmpty()) {
                Map<String, TypedValue> variables = new HashMap<>();
                event.getVariables()
                    .forEach((varName, value) -> {
                        TypedValue value1 = variables.put(varName, asTypedValue(value));
                    });
                DataType dataType = DataType.builder().type(Map.class).mediaType(DEFAULT_ATTRIBUTES_MEDIA_TYPE).build();
                TypedValue variablesTypedValue = new TypedValue<>(variables, dataType);
                bindingBuilder.addBinding("vars", variablesTypedValue);
            } else {
                bindingBuilder.addBinding("vars", EMPTY_VARS_SUPPLIER);
            }
            // When the event has no message, the else branch below binds attributes, payload and
            // dataType as nulls but adds no message binding.
            com.garletia.agent.domain.tooling.dataweave.model.Message message = event.getMessage();
            if (message != null) {
                TypedValue wrappedMessage = new TypedValue<>(new MessageWrapper(message), MESAGE_DATA_TYPE);
                bindingBuilder.addBinding("message", wrappedMessage);
                if (message.getAttributes() != null) {
                    bindingBuilder.addBinding("attributes", asTypedValue(message.getAttributes()));
                } else {
                    bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
                }
                if (message.getPayload() != null) {
                    bindingBuilder.addBinding("payload", asTypedValue(message.getPayload()));
                    // Binds a DataType of String that carries the payload's media type, wrapped in
                    // a TypedValue whose own type is DataType.
                    bindingBuilder.addBinding("dataType", new TypedValue<>(DataType.builder()
                                                                                .type(String.class)
                                                                                .mediaType(message.getPayload().getMediaType()).build(),
                                                                           DataType.fromType(DataType.class)));
                } else {
                    bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
                    bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
                }

            } else {
                bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
                bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
                bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
            }

        } else {
            // With no event, every event binding is a null placeholder and vars is the empty map.
            bindingBuilder.addBinding("message", NULL_TYPED_VALUE_SUPPLIER);
            bindingBuilder.addBinding("attributes", NULL_TYPED_VALUE_SUPPLIER);
            bindingBuilder.addBinding("payload", NULL_TYPED_VALUE_SUPPLIER);
            bindingBuilder.addBinding("dataType", NULL_TYPED_VALUE_SUPPLIER);
            bindingBuilder.addBinding("vars", EMPTY_VARS_SUPPLIER);
        }

        return bindingBuilder.build();
    }

    /**
     * Binds only payload, with its type inferred from the value by DataType.fromObject.
     */
    private BindingContext buildCustomTransformationPayload(Object payload) {
        BindingContext.Builder bindingBuilder = BindingContext.builder();
        bindingBuilder.addBinding("payload", new TypedValue<>(payload, DataType.fromObject(payload)));
        return bindingBuilder.build();
    }

    /**
     * A CursorStreamProvider result is read directly. Any other value, such as a Map, is fed
     * through DW_TRANSFORMATION in a second evaluation, and that result's stream is read instead.
     */
    private String serializeResult(TypedValue result, ExpressionManager expressionManager) {
        Object value = result.getValue();
        if (value instanceof CursorStreamProvider) {
            return manageCursorStream(result);
        } else {
            TypedValue evaluate = expressionManager.evaluate(DW_TRANSFORMATION, buildCustomTransformationPayload(value));
            return manageCursorStream(evaluate);
        }
    }

    /**
     * Reads the whole stream into a String using the charset from the result's media type, or the
     * JVM default when it has none. streamProvider stays null if getting the value fails, which is
     * why the finally block checks it before closing. When reading does fail, the provider is
     * still closed.
     */
    private String manageCursorStream(TypedValue<CursorStreamProvider> result) {
        CursorStreamProvider streamProvider = null;
        try {
            streamProvider = result.getValue();
            Charset encoding = result.getDataType().getMediaType().getCharset().orElseGet(Charset::defaultCharset);
            CursorStream cursorStream = streamProvider.openCursor();
            return IOUtils.toString(cursorStream, encoding);
        } catch (IOException e) {
            LOGGER.error("DataWeave :: Error consuming DataWeave result", e);
            throw new DataWeaveExecutionException("DataWeave :: Error consuming DataWeave result", e);
        } finally {
            if (streamProvider != null) {
                streamProvider.close();
            }
        }
    }

    /**
     * The DataType carries only the media type. A value such as "{ \"a\": 1 }" contains characters
     * outside the Base64 alphabet, so decode throws IllegalArgumentException and the raw value is
     * kept. Plain text that happens to be valid Base64, such as "abcd", is turned into bytes.
     */
    private TypedValue asTypedValue(com.garletia.agent.domain.tooling.dataweave.model.TypedValue restTypedValue) {
        DataType dataType = DataType.builder().mediaType(restTypedValue.getMediaType()).build();
        Object value;
        try {
            value = Base64.getDecoder().decode(restTypedValue.getValue());
        } catch (IllegalArgumentException e) {
            value = restTypedValue.getValue();
        }
        return new TypedValue(value, dataType);
    }

    /**
     * Adapts the request message to Mule's Message interface for the "message" binding. It is an
     * inner class so that it can call asTypedValue.
     */
    private class MessageWrapper implements Message {

        private com.garletia.agent.domain.tooling.dataweave.model.Message message;

        public MessageWrapper(com.garletia.agent.domain.tooling.dataweave.model.Message message) {
            this.message = message;
        }

        /**
         * Converts the payload afresh on each call and returns null when the request has no
         * payload.
         */
        @Override
        public TypedValue<String> getPayload() {
            if (message.getPayload() != null) {
                return asTypedValue(message.getPayload());
            }
            return null;
        }

        @Override
        public TypedValue getAttributes() {
            // Like getPayload, converts on each call and returns null when the attributes are
            // absent.
            if (message.getAttributes() != null) {
                return asTypedValue(message.getAttributes());
            }
            return null;
        }

        @Override
        public String toString() {
            return this.message.toString();
        }
    }

}
