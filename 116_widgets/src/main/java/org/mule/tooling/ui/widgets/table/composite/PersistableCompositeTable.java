/*
 * A table whose rows can be turned back into data. load builds rows from a data list, and save
 * collects each row's save() result in row order.
 */
package org.mule.tooling.ui.widgets.table.composite;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;

public class PersistableCompositeTable<RowType extends PersistableTableRow<RowData>, RowData> extends CompositeTable<RowType, RowData> {

  public PersistableCompositeTable(Composite parent, EventBus eventBus) {
    super(parent, eventBus);
  }

  public void load(List<RowData> routes) {
    // Unlike addRow in the base table, this does not relayout root afterwards.
    rowHandler.addRows(rowsWrapper, routes);
  }

  public List<RowData> save() {
    List<RowData> allData = Lists.newArrayList();
    List<RowType> rows = rowHandler.getRows();
    for (RowType row : rows) {
      allData.add(row.save());
    }
    return allData;
  }

}
