/*
 * Toolbar action that asks the user for a DataWeave expression, adds it to the watches through the
 * WatchesController, and then tracks an analytics event that includes the expression text.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.controller.WatchesController;

public class AddExpressionToWatches extends Action {

    private WatchesController watchesController;

    private Shell shell;

    public AddExpressionToWatches(Shell shell, WatchesController watchesController) {
        this.shell = shell;
        this.watchesController = watchesController;
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
        setText("Add expression to watches");
        setToolTipText("Add expression to watches");
    }

    @Override
    public void run() {

        // asyncExec queues the dialog on the display's UI thread, so run returns at once and the
        // dialog is opened from the UI thread.
        Display.getDefault().asyncExec(() -> {

            MuleExpressionInputDialog inputDialog =
                    new MuleExpressionInputDialog(shell, "New Expression", "Insert a new DataWeave expression to watch", null,
                                                  null);
            // Cancelling or closing the dialog adds no watch and tracks nothing.
            if (inputDialog.open() == InputDialog.OK) {
                final String expression = inputDialog.getValue();
                watchesController.addExpressionWatch(expression);

                // Optional.ofNullable lets the event be built even when the design context has no
                // current project.
                AnalyticsRecordsFactory
                        .single(DebugEvents.ADD_WATCH, Optional.ofNullable(MuleCorePlugin.getDesignContext().getMuleProject()))
                        .addMetadata("from", "table")
                        .addMetadata("script", expression)
                        .track();
            }
        });
    }
}
