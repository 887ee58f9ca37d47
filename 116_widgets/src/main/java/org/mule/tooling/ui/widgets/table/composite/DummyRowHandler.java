/*
 * A row handler whose every method does nothing, so CompositeTable can call its handler before a
 * real one is set.
 */
package org.mule.tooling.ui.widgets.table.composite;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * This avoids having to validate to much if teh rowHandler has been populated yet.
 */
public class DummyRowHandler<X, Y> implements IRowHandler<X, Y> {

  @Override
  public List<X> getRows() {
    // Returns a new empty list on each call, so anything added to it is lost.
    return Lists.newArrayList();
  }

  @Override
  public void createEmptyCanvas(Composite parent) {
  }

  @Override
  public void disposeEmptyCanvas() {
  }

  @Override
  public void addRow(Composite rowsWrapper, Y rowData) {
  }

  @Override
  public void addRows(Composite rowsWrapper, List<Y> newRowsData) {
  }

  @Override
  public void clearRows(Composite parent) {
  }

  @Override
  public X createRow(Y data) {
    // Returns null every time; no row is ever built.
    return null;
  }

}
