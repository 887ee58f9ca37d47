/*
 * Deletes one application's entry from an application configuration field as a step of the
 * ApplicationFieldOperation flow. beforeReplace records whether the executor ran a custom delete
 * method, and buildFieldValue reads that flag to choose the new field value.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.services.administration.exception.FieldExecutorException;

public class ApplicationDeleteFieldOperation extends ApplicationFieldOperation {

    /**
     * Stays false until beforeReplace runs, so a buildFieldValue call before it always takes the
     * filtering branch.
     */
    private boolean isCustomDeleteMethodInvoked = false;

    public ApplicationDeleteFieldOperation(ComponentFieldOperationRequest request) {
        super(request);
    }

    @Override
    public void beforeReplace() throws FieldExecutorException {
        this.isCustomDeleteMethodInvoked = getFieldExecutor().invokeDeleteMethodIfNeeded(getRequestFieldValue());
    }

    @Override
    public ApplicationConfiguration[] buildFieldValue() throws FieldExecutorException {
        if (this.isCustomDeleteMethodInvoked) {
            return getCurrentConfigurations();
        }
        return getCurrentConfigurationsExcludingByTheApplicationNameInTheRequest();
    }

    protected boolean isCustomDeleteMethodInvoked() {
        return this.isCustomDeleteMethodInvoked;
    }

}
