/*
 * The object that owns a table's row objects. It makes rows from data, creates their controls in a
 * rows wrapper, and shows or removes the empty-table placeholder.
 */
package org.mule.tooling.ui.widgets.table.composite;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface IRowHandler<RowType, RowData> {

  List<RowType> getRows();

  void createEmptyCanvas(Composite parent);

  void disposeEmptyCanvas();

  RowType createRow(RowData data);

  void addRow(Composite rowsWrapper, RowData rowData);

  void addRows(Composite rowsWrapper, List<RowData> newRows);

  public void clearRows(Composite rowsWrapper);
}
