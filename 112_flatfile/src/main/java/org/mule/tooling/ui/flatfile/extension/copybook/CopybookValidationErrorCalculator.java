/*
 * Adapts a shared ErrorManager to the IErrorListCalculator interface by asking it for issues of
 * type ErrorType.ERROR.
 */
package org.mule.tooling.ui.flatfile.extension.copybook;

import java.util.List;

import org.mule.tooling.ui.widgets.errors.ErrorDescription;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListCalculator;

public class CopybookValidationErrorCalculator implements IErrorListCalculator {

    private ErrorManager<ErrorType, ErrorDescription> errorManager;

    public CopybookValidationErrorCalculator(ErrorManager<ErrorType, ErrorDescription> errorManager) {
        this.errorManager = errorManager;
    }

    @Override
    public List<ErrorDescription> getIssues() {
        // Nothing is cached here, so each call asks the manager anew and sees its current state.
        return errorManager.getIssues(ErrorType.ERROR);
    }

}
