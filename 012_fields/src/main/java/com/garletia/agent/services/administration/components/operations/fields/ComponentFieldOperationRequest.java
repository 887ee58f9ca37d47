/*
 * Carries the inputs of one field operation: the executor that applies the value, the
 * serialization strategy, the new value, an optional application name and a restart flag. The
 * constructors set the values once, and this class only reads them back through getters.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.services.administration.components.operations.fields.executors.ComponentFieldExecutor;
import com.garletia.agent.services.administration.components.serialization.ComponentSerializationStrategy;

public class ComponentFieldOperationRequest {

    private ComponentFieldExecutor fieldExecutor;
    private ComponentSerializationStrategy serializationStrategy;
    /**
     * Untyped, so each operation decides how to read it; DefaultReplaceFieldOperation hands the
     * same reference to both the executor and the serialization strategy.
     */
    private Object fieldValue;
    /**
     * Null when the request is built through the three-argument constructor.
     */
    private String applicationName;
    private boolean restartDisabled;

    public ComponentFieldOperationRequest(ComponentFieldExecutor fieldExecutor, ComponentSerializationStrategy serializationStrategy,
                                          Object fieldValue, String applicationName, boolean restartDisabled) {
        this.fieldExecutor = fieldExecutor;
        this.serializationStrategy = serializationStrategy;
        this.fieldValue = fieldValue;
        this.applicationName = applicationName;
        this.restartDisabled = restartDisabled;
    }

    public ComponentFieldOperationRequest(ComponentFieldExecutor fieldExecutor, ComponentSerializationStrategy serializationStrategy, Object fieldValue) {
        // Chains to the four-argument constructor with a null application name, which in turn sets
        // restartDisabled to false.
        this(fieldExecutor, serializationStrategy, fieldValue, null);
    }

    public ComponentFieldOperationRequest(ComponentFieldExecutor fieldExecutor, ComponentSerializationStrategy serializationStrategy,
                                          Object fieldValue, String applicationName) {
        this(fieldExecutor, serializationStrategy, fieldValue, applicationName, false);
    }

    public ComponentFieldExecutor getFieldExecutor() {
        return fieldExecutor;
    }

    public ComponentSerializationStrategy getSerializationStrategy() {
        return serializationStrategy;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public boolean isRestartDisabled() {
        return restartDisabled;
    }

}
