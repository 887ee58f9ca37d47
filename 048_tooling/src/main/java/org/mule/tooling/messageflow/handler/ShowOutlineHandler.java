/*
 * Opens the outline popup on the active shell and then records an outline-open analytics event;
 * neither the execution event nor any selection is read.
 */
package org.mule.tooling.messageflow.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.messageflow.outline.OutlinePopupDialog;

public class ShowOutlineHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        OutlinePopupDialog outlinePopupDialog = new OutlinePopupDialog(Display.getDefault().getActiveShell());
        outlinePopupDialog.open();
        AnalyticsRecordsFactory.single(Events.OPEN_OUTLINE).track();
        return null;
    }
}
