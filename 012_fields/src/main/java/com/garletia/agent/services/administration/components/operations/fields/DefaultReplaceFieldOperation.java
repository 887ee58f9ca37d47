/*
 * Replaces a whole field value in one step. execute runs beforeReplace, which does nothing, then
 * replace, which gives the request value to the executor, then afterReplace, which gives the same
 * value to the serialization strategy.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.services.administration.components.serialization.AgentSerializationStrategy;
import com.garletia.agent.services.administration.components.serialization.ComponentSerializationStrategy;
import com.garletia.agent.services.administration.exception.FieldExecutorException;
import com.garletia.agent.services.administration.exception.FieldOperationException;

public class DefaultReplaceFieldOperation implements ComponentFieldOperation {

    private ComponentFieldOperationRequest request;

    public DefaultReplaceFieldOperation(ComponentFieldOperationRequest request) {
        this.request = request;
    }

    @Override
    public void execute() throws FieldOperationException {
        // If the executor throws, afterReplace is skipped, so the serialization strategy is never
        // told of the value, and the exception is rewrapped with its message and cause.
        try {
            beforeReplace();
            replace();
            afterReplace();
        } catch (FieldExecutorException e) {
            throw new FieldOperationException(e.getMessage(), e);
        }
    }

    private void beforeReplace() {
    }

    private void replace() throws FieldExecutorException {
        request.getFieldExecutor().setFieldValue(request.getFieldValue());
    }

    private void afterReplace() {
        ComponentSerializationStrategy componentSerializationStrategy = request.getSerializationStrategy();
        // The request's strategy must be an AgentSerializationStrategy; any other type throws
        // ClassCastException, which execute does not wrap.
        final AgentSerializationStrategy serializationStrategy = (AgentSerializationStrategy) componentSerializationStrategy;
        serializationStrategy.replace(request.getFieldValue());
    }

}
