/*
 * Gives an error display only the ERROR-type issues from an error manager, asking the manager
 * again on every call rather than caching the list.
 */
package org.mule.tooling.ui.flatfile.extension.copybook;

import java.util.List;

import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListProvider;

public class CopybookValidationErrorProvider implements IErrorListProvider {

    private ErrorManager<ErrorType, ErrorItem> errorManager;

    public CopybookValidationErrorProvider(ErrorManager<ErrorType, ErrorItem> errorManager) {
        this.errorManager = errorManager;
    }

    @Override
    public List<ErrorItem> getIssues() {
        return errorManager.getIssues(ErrorType.ERROR);
    }
}
