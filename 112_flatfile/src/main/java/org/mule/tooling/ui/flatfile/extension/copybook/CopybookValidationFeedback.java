/*
 * An error display that hides its parent composite when there are no issues and shows it again
 * when there are, laying out the grandparent each time so the space is freed or given back.
 */
package org.mule.tooling.ui.flatfile.extension.copybook;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.errors.ErrorDisplay;
import org.mule.tooling.ui.widgets.errors.ErrorItem;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.errors.ErrorType;
import org.mule.tooling.ui.widgets.errors.IErrorListProvider;

public class CopybookValidationFeedback extends ErrorDisplay<ErrorType, ErrorItem> {

    /**
     * Its GridData is switched between excluded and included, which takes effect only when its own
     * parent uses a GridLayout.
     */
    private Composite parent;

    public CopybookValidationFeedback(IToolBarManager targetManager,
                                         IErrorListProvider errorsProvider,
                                         ErrorManager<ErrorType, ErrorItem> errorManager,
                                         Composite parent) {
        super(targetManager, errorsProvider, errorManager);
        this.parent = parent;
    }

    @Override
    protected void onEmpty() {
        super.onEmpty();
        // Setting layout data on a disposed widget throws SWTException, so a disposed parent is
        // skipped.
        if(!parent.isDisposed()) {
            // exclude(true) drops the composite from the grid's size and position computation, and
            // the following layout() reclaims its space.
            GridDataFactory.fillDefaults().exclude(true).applyTo(parent);
            parent.getParent().layout();
        }
    }

    @Override
    protected ImageDescriptor getErrorDisplayImage() {
        // The toolbar icon uses the WARNING image, even though the issues come from the ERROR
        // list.
        return ErrorType.WARNING.getImageDescriptor();
    }

    @Override
    protected void onIssues() {
        super.onIssues();
        // Fresh default GridData without exclude replaces the excluded data, so the composite
        // takes part in layout again.
        GridDataFactory.fillDefaults().applyTo(parent);
        parent.getParent().layout();
    }
}
