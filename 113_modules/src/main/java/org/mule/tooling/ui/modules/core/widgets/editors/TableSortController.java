package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table viewer's rows by one column when its header is clicked. The first click on a
 * column sorts it in the initial direction, each further click on the same column reverses it.
 * Only the rows shown are ordered; the input keeps its order.
 */
public class TableSortController {

  private final TableViewer viewer;
  private final TableColumn column;
  private final Comparator<Object> comparator;
  private final int initialDirection;

  @SuppressWarnings("unchecked")
  public TableSortController(TableViewer viewer, TableColumn column, Comparator<?> comparator, boolean ascending) {
    this.viewer = viewer;
    this.column = column;
    this.comparator = (Comparator<Object>) comparator;
    this.initialDirection = ascending ? SWT.UP : SWT.DOWN;
    column.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        sort();
      }
    });
  }

  void sort() {
    Table table = viewer.getTable();
    int direction = initialDirection;
    if (table.getSortColumn() == column) {
      direction = table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
    }
    table.setSortColumn(column);
    table.setSortDirection(direction);
    final int sign = direction == SWT.UP ? 1 : -1;
    viewer.setComparator(new ViewerComparator() {

      @Override
      public int compare(Viewer v, Object e1, Object e2) {
        return sign * comparator.compare(e1, e2);
      }
    });
  }
}
