/*
 * Keeps its own active-tool field and listener list in place of GEF's palette viewer bookkeeping.
 * setActiveTool deselects the old entry's edit part, selects the new one and notifies the
 * listeners. The root edit part also reports its figure as disposed when deactivated, and the
 * vertical scrollbar appears only when needed.
 */
package org.mule.tooling.ui.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.SimpleRootEditPart;
import org.eclipse.gef.palette.PaletteListener;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.palette.internal.editparts.ToolEntryEditPart;

public class StudioPaletteViewer extends PaletteViewer
{

    private ToolEntry studioActiveEntry;
    /**
     * Used in place of the superclass listener list; the add and remove overrides and
     * fireModeChanged all use only this list.
     */
    private List<PaletteListener> paletteListeners = new ArrayList<PaletteListener>();

    public void setActiveTool(ToolEntry newMode)
    {
        if (newMode == null) {
            // A null request falls back to the palette root's default entry, which may itself be
            // null.
            newMode = getPaletteRoot().getDefaultEntry();
        }

        if (studioActiveEntry != null) {
            // Deselect the previous entry first so that only one tool shows as selected.
            getToolEntryEditPart(studioActiveEntry).setToolSelected(false);
        }

        studioActiveEntry = newMode;

        if (studioActiveEntry != null) {
            ToolEntryEditPart editpart = getToolEntryEditPart(studioActiveEntry);
            // The registry may hold no edit part for the entry, in which case only the field
            // changes.
            if (editpart != null) {
                editpart.setToolSelected(true);
            }
        }

        // Listeners are notified on every call, even when the same tool is set again.
        fireModeChanged();
    }

    private ToolEntryEditPart getToolEntryEditPart(ToolEntry entry) {
        return (ToolEntryEditPart) getEditPartRegistry().get(entry);
    }

    @Override
    protected void createDefaultRoot() {

        setRootEditPart(new SimpleRootEditPart(){

            @Override
            public void deactivate()
            {
                super.deactivate();
                // After deactivation the root figure is reported to MessageFlowUtils as disposed,
                // as a one-element list.
                MessageFlowUtils.fireDisposedIFigureEvent(Arrays.asList(new IFigure[]{getFigure()}));
            }

        });
    }

    @Override
    protected void hookControl()
    {
        super.hookControl();
        getFigureCanvas().setVerticalScrollBarVisibility(FigureCanvas.AUTOMATIC);
    }

    protected void fireModeChanged()
    {
        if (paletteListeners == null) {
            return;
        }
        // Iterates by index over the live list; a listener added during the loop is notified in
        // the same pass.
        for (int listener = 0; listener < paletteListeners.size(); listener++) {
            paletteListeners.get(listener).activeToolChanged(this, studioActiveEntry);
        }
    }

    @Override
    public ToolEntry getActiveTool()
    {
        return studioActiveEntry;
    }

    @Override
    public void removePaletteListener(PaletteListener paletteListener)
    {
        paletteListeners.remove(paletteListener);
    }

    @Override
    public void addPaletteListener(PaletteListener paletteListener)
    {
        if (paletteListeners != null) {
            paletteListeners.add(paletteListener);
        }
    }
}
