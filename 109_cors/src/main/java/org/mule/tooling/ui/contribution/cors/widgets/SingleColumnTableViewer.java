package org.mule.tooling.ui.contribution.cors.widgets;

import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Convenience class to aggregate all the configuration of a table with a single column
 *
 */
public class SingleColumnTableViewer {

    private TableViewer tableViewer;
    private TableViewerColumn tableViewerColumn;

    /**
     * Column width in pixels.
     */
    private static final int COLUMN_SIZE = 300;

    /**
     * Constructs the table
     *
     * @param defaultGrabGridDataFactory - {@link GridDataFactory} with data
     * @param parentComposite - {@link Composite} where to create the table
     * @param columnTitle - {@link String} with the column title
     * @param observableClass the {@link Class} of the observable.
     * @param observableValue {@link String} with this property to track of the observable bean
     */
    public SingleColumnTableViewer(GridDataFactory defaultGrabGridDataFactory,
                                   Composite parentComposite,
                                   String columnTitle,
                                   Class observableClass,
                                   String observableValue) {

        // Besides returning the viewer, this assigns tableViewerColumn, which setEditingSupport
        // needs.
        tableViewer = createChildTable(defaultGrabGridDataFactory, parentComposite, columnTitle);
        // Content provider
        ObservableListContentProvider contentProvider = new ObservableListContentProvider();
        tableViewer.setContentProvider(contentProvider);

        // Observable map tracking the given property

        IObservableSet methodKnownElements = contentProvider.getKnownElements();
        // Only rows the content provider has seen are tracked. observableClass must be a bean with
        // a property named observableValue. A label updates after a row's property changes only if
        // the bean fires property change events.
        IObservableMap observableMap = BeanProperties.value(observableClass, observableValue).observeDetail(methodKnownElements);
        // One map per column, and this table has one column.
        IObservableMap[] methodLabelMaps = {observableMap};

        // labels provider
        ObservableMapLabelProvider labelProvider = new ObservableMapLabelProvider(methodLabelMaps) {

            @Override
            public String getText(Object element) {
                // The tracked property must be non-null for every shown row, since toString is
                // called on it.
                return observableMap.get(element).toString();
            }
        };
        tableViewer.setLabelProvider(labelProvider);
    }

    /**
     * Creates a table with one column
     *
     * @param defaultGrabGridDataFactory
     * @param parent
     * @param columnHeader
     * @return {@link TableViewer}
     */
    private TableViewer createChildTable(GridDataFactory defaultGrabGridDataFactory, Composite parent, String columnHeader) {
        // FULL_SELECTION highlights the whole row rather than only the first cell.
        Table childTable = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        childTable.setLinesVisible(true);
        childTable.setHeaderVisible(true);

        // Create viewers and configure them
        TableViewer childTableViewer = new TableViewer(childTable);
        // The layout data goes on the table control, so the parent must use a GridLayout.
        defaultGrabGridDataFactory.applyTo(childTableViewer.getControl());

        tableViewerColumn = new TableViewerColumn(childTableViewer, SWT.NONE);
        tableViewerColumn.getColumn().setText(columnHeader);
        tableViewerColumn.getColumn().setWidth(COLUMN_SIZE);

        return childTableViewer;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * @param editingSupport - {@link EditingSupport}
     */
    public void setEditingSupport(EditingSupport editingSupport) {
        tableViewerColumn.setEditingSupport(editingSupport);
    }
}
