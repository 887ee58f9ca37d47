/*
 * Draws each table row for a ServerDefinition by hand, as its label text followed by a row of
 * icons. paint casts the element and hands off to doPaint, which puts the label at a small left
 * inset and then lays the icons out left to right after the label's measured text width. measure
 * sets each row's height to one line of the table's font.
 */
package org.mule.tooling.ui.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.ui.MuleImages;

@SuppressWarnings("restriction")
public class RuntimeLabelAndIconsLabelProvider extends OwnerDrawLabelProvider {

    private static final int INSET_X = 2;
    private static final int SEPARATION = 5;
    private TableViewer runtimesTable;

    public RuntimeLabelAndIconsLabelProvider(TableViewer runtimesTable) {
        this.runtimesTable = runtimesTable;
    }

    @Override
    protected void paint(Event event, Object element) {
        ServerDefinition serverDefinition = (ServerDefinition) element;
        GC gc = event.gc;
        Rectangle bounds = event.getBounds();
        doPaint(serverDefinition, gc, bounds);
    }

    void doPaint(ServerDefinition serverDefinition, GC gc, Rectangle bounds) {
        Point labelBounds = new Point(bounds.x + INSET_X, bounds.y);
        gc.drawText(serverDefinition.getLabel(), labelBounds.x, labelBounds.y, true);
        List<Image> icons = getIcons(serverDefinition);
        int serverLabelExtent = gc.stringExtent(serverDefinition.getLabel()).x;
        // Icons start one separation gap past the label's pixel width, so a 40 px label drawn at
        // x=2 puts the first icon at x=47.
        Point iconBounds = new Point(labelBounds.x + serverLabelExtent + SEPARATION, labelBounds.y);
        for (Image icon : icons) {
            gc.drawImage(icon, iconBounds.x, iconBounds.y);
            // Each icon moves the cursor on by its own image width plus the gap.
            iconBounds.x += icon.getImageData().width + SEPARATION;
        }
    }
    
    private List<Image> getIcons(ServerDefinition serverDefinition) {
        ArrayList<Image> icons = new ArrayList<Image>();
        if (serverDefinition.isCloudhubEnabled()) {
            icons.add(MuleImages.IMG_MULE_CLOUD);
        }
        if (serverDefinition.isOnpremiseEnabled()) {
            icons.add(MuleImages.IMG_MULE_ONPREM);
        }
        // A definition with neither flag still shows the on-premise icon, so the list is never
        // empty.
        if (!serverDefinition.isCloudhubEnabled() && !serverDefinition.isOnpremiseEnabled()) {
            icons.add(MuleImages.IMG_MULE_ONPREM);
        }
        return icons;
    }

    @Override
    protected void measure(Event event, Object element) {
        // The row height comes from one font line, while the width is set to the table's grid line
        // width.
        event.setBounds(new Rectangle(event.x, event.y, runtimesTable.getTable().getGridLineWidth(), getListElementHeight()));
    }

    /**
     * Returns the element height, based on the height of one character line
     * in the table's font.
     */
    protected int getListElementHeight() {
        GC gc = new GC(runtimesTable.getTable());
        gc.setFont(runtimesTable.getTable().getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        // The GC is disposed as soon as the metrics are read, because every call builds a new one
        // on the table.
        gc.dispose();
        return Dialog.convertHeightInCharsToPixels(fontMetrics, 1);
    }
}
