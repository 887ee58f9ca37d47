/*
 * Merges the requested application configurations into the field's current ones. beforeReplace
 * asks the executor whether a custom update method handled the value. When it did, buildFieldValue
 * keeps the current configurations; otherwise it drops the entries matching the request's
 * application name and adds the request's entries.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.services.administration.exception.FieldExecutorException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ApplicationUpdateFieldOperation extends ApplicationFieldOperation {

    private boolean isCustomUpdateMethodInvoked = false;

    public ApplicationUpdateFieldOperation(ComponentFieldOperationRequest request) {
        super(request);
    }

    @Override
    public void beforeReplace() throws FieldExecutorException {
        this.isCustomUpdateMethodInvoked = getFieldExecutor().invokeUpdateMethodIfNeeded(getRequestFieldValue());
    }

    @Override
    public ApplicationConfiguration[] buildFieldValue() throws FieldExecutorException {
        if (this.isCustomUpdateMethodInvoked) {
            return getCurrentConfigurations();
        }

        ApplicationConfiguration[] currentConfigurations = getCurrentConfigurationsExcludingByTheApplicationNameInTheRequest();

        // The HashSet collapses equal entries by ApplicationConfiguration's equals and hashCode
        // and keeps whichever was added first, so an existing entry wins over an equal requested
        // one; the returned array's order is unspecified.
        Set<ApplicationConfiguration> updatedConfigurations = new HashSet<ApplicationConfiguration>();
        Collections.addAll(updatedConfigurations, currentConfigurations);
        // A null or empty request value leaves only the filtered current entries, and the guard is
        // needed because Collections.addAll would throw on a null array.
        if (getRequestFieldValue() != null && getRequestFieldValue().length > 0) {
            Collections.addAll(updatedConfigurations, getRequestFieldValue());
        }

        return updatedConfigurations.stream().toArray(ApplicationConfiguration[]::new);
    }

    protected boolean isCustomUpdateMethodInvoked() {
        return this.isCustomUpdateMethodInvoked;
    }

}
