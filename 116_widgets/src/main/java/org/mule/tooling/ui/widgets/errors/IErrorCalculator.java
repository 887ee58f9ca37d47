package org.mule.tooling.ui.widgets.errors;

/**
 * Implementations passed to SimpleErrorPopUp must return a non-null issue.
 */
public interface IErrorCalculator {

    /**
     * The current error in the target. null if there is no active issues.
     */
    public ErrorDescription getIssue();

}
