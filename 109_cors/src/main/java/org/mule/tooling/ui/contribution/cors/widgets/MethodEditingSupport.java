/*
 * Lets a JFace viewer column edit the type of a Method element through a read-only combo box. The
 * constructor builds a single combo editor on the viewer's control, labels its entries by getType
 * and takes them from an array or collection input. The same editor serves every row. getValue
 * hands the element's type to the editor, and setValue copies the chosen Method's type back and
 * then refreshes the viewer.
 */
package org.mule.tooling.ui.contribution.cors.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.contribution.cors.model.Method;

/**
 * {@link EditingSupport} for method editing using {@link ComboBoxViewerCellEditor}.
 *
 */
public class MethodEditingSupport extends EditingSupport {

    private ComboBoxViewerCellEditor cellEditor;

    /**
     * Default constructor given a {@link ColumnViewer}
     *
     * @param viewer
     */
    public MethodEditingSupport(ColumnViewer viewer) {
        super(viewer);
        // READ_ONLY limits the user to picking listed entries instead of typing free text.
        setCellEditor(new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY));
        getCellEditor().setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                // The cast requires every combo entry to be a Method; any other entry type throws
                // ClassCastException when labelled.
                Method method = (Method) element;
                return method.getType();
            }
        });
        getCellEditor().setContentProvider(new ArrayContentProvider());
    }

    ComboBoxViewerCellEditor getCellEditor() {
        return cellEditor;
    }

    private void setCellEditor(ComboBoxViewerCellEditor comboBoxViewerCellEditor) {
        this.cellEditor = comboBoxViewerCellEditor;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return getCellEditor();
    }

    @Override
    protected boolean canEdit(Object element) {
        // Every row is editable; no element is excluded.
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        Method method = (Method) element;
        return method.getType();
    }

    @Override
    protected void setValue(Object element, Object newValue) {

        Method method = (Method) element;
        Method newMethod = (Method) newValue;

        // Nothing is written and the viewer is not refreshed when either value is null or the
        // chosen Method equals the current one, so reselecting the same entry changes nothing.
        if (method != null && newMethod != null && !method.equals(newMethod)) {
            method.setType(newMethod.getType());

            //refresh viewer
            getViewer().refresh();
        }
    }
}
