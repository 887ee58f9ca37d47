/*
 * Picks the ComponentFieldOperation class for a requested operation and field kind. Callers chain
 * create, from and build, and build throws InvalidFieldException when the combination has no
 * operation class.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.exception.InvalidFieldException;
import com.garletia.agent.services.administration.wrappers.FieldWrapper;

public class FieldOperationBuilder {

    private FieldOperation fieldOperation;
    private FieldWrapper field;
    private ComponentFieldOperationRequest request;

    private FieldOperationBuilder() {
    }

    public static FieldOperationBuilder create() {
        return new FieldOperationBuilder();
    }

    /**
     * Must run before build, because build switches on the stored operation and a null operation
     * makes that switch throw NullPointerException.
     */
    public FieldOperationBuilder from(FieldOperation fieldOperation, FieldWrapper field, ComponentFieldOperationRequest request) {
        this.fieldOperation = fieldOperation;
        this.field = field;
        this.request = request;
        return this;
    }

    public ComponentFieldOperation build() throws InvalidFieldException {
        switch (fieldOperation) {
            case REPLACE:
                // The application check comes first, so a field that reports both kinds gets the
                // Application operation class.
                if (this.field.isDynamicApplicationConfiguration()) {
                    return new ApplicationReplaceFieldOperation(this.request);
                } else if (this.field.isDynamicConfiguration()) {
                    // replace operation is supported by the DefaultReplaceFieldOperation class
                    return new DefaultReplaceFieldOperation(this.request);
                }
                break;
            case UPDATE:
                if (this.field.isDynamicApplicationConfiguration()) {
                    return new ApplicationUpdateFieldOperation(this.request);
                } else if (this.field.isDynamicConfiguration()) {
                    // update operation is supported by the DefaultReplaceFieldOperation class
                    return new DefaultReplaceFieldOperation(this.request);
                }
                // falls through to DELETE
            case DELETE:
                // Only application fields can be deleted: a DELETE on a plain dynamic
                // configuration field, or an UPDATE reaching this case from a field of neither
                // kind, breaks out to the exception.
                if (this.field.isDynamicApplicationConfiguration()) {
                    return new ApplicationDeleteFieldOperation(this.request);
                }
                break;
        }
        throw new InvalidFieldException();
    }

}
