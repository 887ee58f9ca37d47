/*
 * Builds a vertical table from three pluggable parts: a title creator, a row handler and a buttons
 * creator, each defaulting to an empty implementation. The setters must be called before
 * createControls, which adds the title, the rows wrapper, the placeholder and the buttons wrapper
 * to root in that order. addRow and clearRows need createControls to have run first, because
 * rowsWrapper is assigned there.
 */
package org.mule.tooling.ui.widgets.table.composite;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class CompositeTable<RowType, RowData> {

  protected final Composite root;
  protected Composite rowsWrapper;
  protected IControlsCreator titleCreator = new EmptyControlsCreator();
  protected IControlsCreator buttonsCreator = new EmptyControlsCreator();
  protected IRowHandler<RowType, RowData> rowHandler = new DummyRowHandler<>();
  private EventBus eventBus;

  private EventBusHelper eventHelper = new EventBusHelper();
  public CompositeTable(Composite parent, EventBus eventBus) {
    this.eventBus = eventBus;
    root = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(root);
    // Spans two columns of the parent's grid and grows horizontally only.
    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(root);
  }

  public void createControls() {
    titleCreator.createControls(root, eventBus, eventHelper);

    rowsWrapper = createWrapper(root);
    // The placeholder goes into root after the rows wrapper, not inside it, so disposing the
    // wrapper's children leaves it alone.
    rowHandler.createEmptyCanvas(root);

    Composite buttonsWrapper = createWrapper(root);
    buttonsCreator.createControls(buttonsWrapper, eventBus, eventHelper);
  }

  private Composite createWrapper(Composite parent) {
    Composite wrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(5, 0).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);
    return wrapper;
  }

  public void addRow(RowData rowData) {
    rowHandler.addRow(rowsWrapper, rowData);
    // Relayouts root and all its descendants so the new row controls get sized.
    root.layout(true, true);
  }

  public void clearRows() {
    for (Control control : rowsWrapper.getChildren()) {
      if (!control.isDisposed()) {
        control.dispose();
      }
    }
    rowHandler.clearRows(rowsWrapper);
    // The new placeholder is appended as the last child of root, after the buttons wrapper.
    rowHandler.createEmptyCanvas(root);
    root.layout(true, true);
  }

  public void setTitleCreator(IControlsCreator creator) {
    titleCreator = creator;
  }

  public void setRowHandler(IRowHandler<RowType, RowData> rowHandler) {
    this.rowHandler = rowHandler;
  }

  public void setButtonsCreator(IControlsCreator buttonsCreator) {
    this.buttonsCreator = buttonsCreator;
  }

}
