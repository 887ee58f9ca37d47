package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.services.administration.exception.FieldOperationException;

/**
 * Encapsulates an atomic operation to perform over a concrete component field.
 * <p>
 * {@link ComponentFieldOperation} should encapsulate all the common actions required for a certain field operation and should provide a method that executes the entire
 * operation.
 */
public interface ComponentFieldOperation {

    /**
     * Runs the whole operation in one call. Callers see any checked failure as a
     * FieldOperationException.
     */
    void execute() throws FieldOperationException;

}
