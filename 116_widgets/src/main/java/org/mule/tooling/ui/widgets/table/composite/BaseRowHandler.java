/*
 * Keeps a table's row objects, builds their SWT controls, and shows a framed placeholder label
 * while there are no rows. Subclasses supply createRow to turn one data item into a row. addRow
 * and addRows then build that row's controls in the given wrapper and append it, disposing the
 * placeholder when the first rows arrive. clearRows empties the list but does not rebuild the
 * placeholder, so the caller must call createEmptyCanvas again.
 */
package org.mule.tooling.ui.widgets.table.composite;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public abstract class BaseRowHandler<RowType extends IControlsCreator, RowData> implements IRowHandler<RowType, RowData> {

  private static final String EMPTY_MESSAGE = "There are no rows";
  /**
   * Rows in insertion order; getRows hands out this list itself, not a copy.
   */
  private final List<RowType> rows = Lists.newArrayList();
  private Composite emptyCanvas;
  private final EventBus eventBus;
  private final EventBusHelper eventHelper;

  public BaseRowHandler(EventBus eventBus, EventBusHelper eventHelper) {
    this.eventBus = eventBus;
    this.eventHelper = eventHelper;
  }

  public List<RowType> getRows() {
    return rows;
  }

  /**
   * Does nothing when no canvas was created or it is already disposed, so repeated calls are
   * harmless.
   */
  public void disposeEmptyCanvas() {
    if (emptyCanvas != null && !emptyCanvas.isDisposed()) {
      emptyCanvas.dispose();
    }
  }

  protected String emptyCanvasMessage() {
    return EMPTY_MESSAGE;
  }

  public final void createEmptyCanvas(Composite parent) {
    emptyCanvas = new Group(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(5, 5, 5, 5).applyTo(emptyCanvas);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyCanvas);
    Label emptyCanvasLabel = new Label(emptyCanvas, SWT.CENTER);
    emptyCanvasLabel.setText(emptyCanvasMessage());
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(emptyCanvasLabel);
  }

  public void addRow(Composite rowsWrapper, RowData rowData) {
    // The placeholder is removed only on the step from zero rows to one; later additions leave it
    // alone.
    if (rows.isEmpty()) {
      disposeEmptyCanvas();
    }

    RowType row = createRow(rowData);
    row.createControls(rowsWrapper, eventBus, eventHelper);
    rows.add(row);
  }

  public void addRows(Composite rowsWrapper, List<RowData> newRows) {
    // A null or empty list changes nothing, so the placeholder stays visible.
    if (newRows != null && !newRows.isEmpty()) {
      if (rows.isEmpty()) {
        disposeEmptyCanvas();
      }
      for (RowData routeInfo : newRows) {
        RowType row = createRow(routeInfo);
        row.createControls(rowsWrapper, eventBus, eventHelper);
        rows.add(row);
      }
    }
  }

  public void clearRows(Composite rowsWrapper) {
    // Disposes every child of the wrapper, not only row controls, then drops the row objects; no
    // placeholder is recreated here.
    for (Control control : rowsWrapper.getChildren()) {
      if (!control.isDisposed()) {
        control.dispose();
      }
    }
    rows.clear();
  }

  public Composite getEmptyCanvas() {
    return emptyCanvas;
  }

  public void setEmptyCanvas(Composite emptyCanvasComposite) {
    this.emptyCanvas = emptyCanvasComposite;
  }
}
