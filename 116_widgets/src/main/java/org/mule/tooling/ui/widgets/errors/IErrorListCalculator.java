package org.mule.tooling.ui.widgets.errors;

import java.util.List;

/**
 * Callers must treat both null and an empty list as meaning no issues.
 */
public interface IErrorListCalculator {

    /**
     * The list of current errors in the target. null or empty if there is no active issues.
     */
    public List<ErrorDescription> getIssues();

}
