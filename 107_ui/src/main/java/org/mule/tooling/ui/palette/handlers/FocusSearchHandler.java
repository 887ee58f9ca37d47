/*
 * Handles the focus-search command. It looks up the palette view on the active page, opens the
 * view if it is not already there, and then queues a request on the UI event queue for the view to
 * start a find.
 */
package org.mule.tooling.ui.palette.handlers;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.ui.palette.view.PaletteView;

/**
 * The system command to focus the search field of the palette view
 */
public class FocusSearchHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView returns null when the view is not open, which leads to opening it; if opening
        // fails, the result is null and the dispatch is skipped.
        PaletteView paletteView = (PaletteView) Optional.ofNullable(page.findView("org.mule.tooling.ui.palette.PaletteView")).orElseGet(() -> openPaletteView(page));
        if (paletteView != null) {
            // asyncExec runs the call later, when the display works through its queue after this
            // handler returns.
            Display.getCurrent().asyncExec(() -> paletteView.dispatchFindAndReplaceEvent());
        }
        return null;
    }

    private IViewPart openPaletteView(IWorkbenchPage page) {
        try {
            return page.showView("org.mule.tooling.ui.palette.PaletteView");
        } catch (PartInitException e) {
            PalettePlugin.logWarning("Couldn't open the Mule Palette view to perform a search", e);
            return null;
        }
    }
}
