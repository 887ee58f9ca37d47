/*
 * Picks the toolbar icon for the script editor's error display, using the Xtext issues held by an
 * error manager keyed by document. The warning image is used when the manager reports that all its
 * issues are warnings. Otherwise the error image is used.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action.errors;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.ui.widgets.errors.ErrorDisplay;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListProvider;

public class WeaveErrorDisplay extends ErrorDisplay<Document, Issue> {

    public WeaveErrorDisplay(IToolBarManager targetManager, IErrorListProvider errorsProvider, ErrorManager<Document, Issue> errorManager) {
        super(targetManager, errorsProvider, errorManager);
    }

    @Override
    protected ImageDescriptor getErrorDisplayImage() {
        // Error and info severities both fail this test, so a single non-warning issue switches
        // the icon to the error image.
        boolean areAllWarnings = getErrorManager().areAll(i -> Severity.WARNING.equals(i.getSeverity()));
        if (areAllWarnings) {
            return ErrorType.WARNING.getImageDescriptor();
        }
        return ErrorType.ERROR.getImageDescriptor();
    }
}
