/*
 * Lets a viewer column edit an Origin's URL as free text. A single TextCellEditor, built on the
 * viewer's control, serves every row. getValue hands the URL string to it, and setValue writes the
 * edited string back and refreshes the whole viewer.
 */
package org.mule.tooling.ui.contribution.cors.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.contribution.cors.model.Origin;

/**
 * {@link EditingSupport} for origin editing using {@link TextCellEditor}.
 *
 */
public class OriginEditingSupport extends EditingSupport {

    private TextCellEditor cellEditor;

    /**
     * Default constructor given a {@link ColumnViewer}
     *
     * @param viewer
     */
    public OriginEditingSupport(ColumnViewer viewer) {
        super(viewer);
        setCellEditor(new TextCellEditor((Composite) viewer.getControl()));
    }

    private void setCellEditor(TextCellEditor textCellEditor) {
        this.cellEditor = textCellEditor;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Every row is editable.
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        Origin origin = (Origin) element;
        return origin.getUrl();
    }

    @Override
    protected void setValue(Object element, Object value) {
        Origin origin = (Origin) element;
        // There is no null or equality check, so each commit rewrites the URL and refreshes the
        // viewer, even when the text is unchanged.
        origin.setUrl((String) value);
        getViewer().refresh();
    }
}
