/*
 * Wraps a JFace table of palette main entries behind the Viewer interface, forwarding control,
 * selection and refresh calls to the inner table. The input is a PaletteInput whose main entries
 * feed the table through an array content provider. The whole input stays in a field so the
 * context-menu listener can reach its project. The table also accepts template drops through
 * DropSimpleDefinition and gets a context menu that is rebuilt each time it is shown.
 */
package org.mule.tooling.ui.palette.view;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class ModulesViewer extends Viewer {

  /**
   * Package-visible so ModulesViewerMenuListener can read the selection directly.
   */
  final TableViewer tableViewer;
  /**
   * Null until setInput is called; hasInput reports whether it has been set.
   */
  PaletteInput input;

  public ModulesViewer(Composite parent, int style) {
    this.tableViewer = new TableViewer(parent, style);
    StyledCellLabelProvider labelProvider = new PaletteStyledCellLabelProvider();
    this.tableViewer.setLabelProvider(labelProvider);
    this.tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    tableViewer.getTable().addListener(SWT.MeasureItem, new Listener() {

      @Override
      public void handleEvent(Event event) {
        // Every row is measured at a fixed 20 pixels high, whatever its content.
        event.height = 20;
      }
    });
    final Transfer[] types = new Transfer[] {TemplateTransfer.getInstance()};
    // Copy and move drops carrying a TemplateTransfer payload go to DropSimpleDefinition, which
    // decides per target whether they are accepted.
    tableViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, types, new DropSimpleDefinition(tableViewer));
    ColumnViewerToolTipSupport.enableFor(this.tableViewer);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(this.tableViewer.getControl());
    createMenu();
  }

  @Override
  public Control getControl() {
    return this.tableViewer.getControl();
  }

  public boolean hasInput() {
    if (this.input != null) return true;
    else return false;
  }

  /**
   * Returns the main entries, not the PaletteInput passed to setInput.
   */
  public Object getInput() {
    return this.input.getPaletteMainEntries();
  }

  @Override
  public ISelection getSelection() {
    return this.tableViewer.getSelection();
  }

  @Override
  public void refresh() {
    this.tableViewer.refresh();
  }

  @Override
  public void setInput(Object input) {
    // The input must be a PaletteInput; any other type throws ClassCastException here.
    this.input = (PaletteInput) input;
    this.tableViewer.setInput(this.input.getPaletteMainEntries());

  }

  @Override
  public void setSelection(ISelection selection, boolean reveal) {
    this.tableViewer.setSelection(selection, reveal);
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    this.tableViewer.addSelectionChangedListener(listener);
  }

  public void createMenu() {
    final MenuManager menuMgr = new MenuManager();
    final Menu menu = menuMgr.createContextMenu(this.tableViewer.getControl());

    menuMgr.addMenuListener(new ModulesViewerMenuListener(this));
    // With remove-all-when-shown set, the menu is emptied before each display and the listener
    // refills it for the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    this.tableViewer.getControl().setMenu(menu);
  }
}
