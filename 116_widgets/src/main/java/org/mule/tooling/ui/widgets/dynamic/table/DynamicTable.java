/*
 * An abstract SWT composite that shows an editable list of rows, each holding a content type. It
 * has an add button, an optional title bar with a remove-all action, and a placeholder shown while
 * the list is empty. createControls must run before any row is added, since it builds the row
 * container and the first placeholder. Every change to the rows goes through onRowsChanged. That
 * method pushes the types in use to the TypesManager, refreshes each row, lays the widget out
 * again and may notify content listeners. Rows report deletions and type changes over the shared
 * event bus, and both lead back to the same refresh.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.widgets.dynamic.table.events.IContentTypeSelectionChanged;
import org.mule.tooling.ui.widgets.dynamic.table.events.ITableRowDeletedListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public abstract class DynamicTable extends Composite {

  /**
   * Rows in display order, kept in step with emptyCanvasComposite, which exists only while this
   * list is empty.
   */
  private List<DynamicRow> rows;
  private Composite rowsWrapper;
  private ToolBar toolbar;
  /**
   * Placeholder shown in rowsWrapper when there are no rows. addRow and addAllRows dispose it
   * before adding to an empty list, and createEmptyCanvasInformation builds a fresh one.
   */
  private Composite emptyCanvasComposite;
  private List<ITableContentChangedListener> tableContentChangedListeners = new ArrayList<ITableContentChangedListener>();
  private EventBus eventBus;
  private EventBusHelper eventHelper = new EventBusHelper();
  /**
   * Read only when a placeholder is built, so a change takes effect with the next placeholder
   * created.
   */
  private Boolean useLeftAlignment = false;

  private Button addRowButton;

  public DynamicTable(Composite parent, EventBus eventBus) {
    super(parent, SWT.NONE);
    rows = new ArrayList<DynamicRow>();
    this.eventBus = eventBus;
  }

  public List<DynamicRow> getRows() {
    return rows;
  }

  public void createControls() {
    Composite container = new Composite(this, 4);
    GridLayoutFactory.fillDefaults().applyTo(container);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(container);
    if (shouldCreateTitle()) {
      createTitle(container);
    }

    rowsWrapper = new Composite(container, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(rowsWrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(rowsWrapper);

    createEmptyCanvasInformation();

    Composite buttonsWrapper = new Composite(container, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(buttonsWrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonsWrapper);

    addRowButton = new Button(buttonsWrapper, 1048576);
    addRowButton.setText(getAddRowButtonLabel());
    addRowButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // The TypesManager is told which types the rows already use, so an empty getTypes() list
        // is taken to mean no type is left to add.
        if (getTypesManager().getTypes().isEmpty()) {
          MessageDialog.openInformation(getParent().getShell(), null, "You have already selected all available values");
        } else {
          addRow();
        }
      }

    });

    // A row deleted elsewhere reports over the event bus, and the table then drops it from its
    // list and refreshes.
    eventHelper.registerUIListener(getEventBus(), ITableRowDeletedListener.ON_TABLE_ROW_DELETED, new ITableRowDeletedListener() {

      @Override
      public void removed(DynamicRow row) {
        onParameterRemoved(row);
      }
    });

    // Fired by a row whose type combo changed, so every row can refresh its choices against the
    // new set of selected types.
    eventHelper.registerUIListener(getEventBus(), IContentTypeSelectionChanged.ON_TABLE_SELECTION_TYPE_CHANGED, new IContentTypeSelectionChanged() {

      @Override
      public void selectionChange() {
        updateTypes();
      }
    });

    eventHelper.unregisterWith(getParent());
  }

  /**
   * Ignores the event when there are no rows. Otherwise it removes the row, restores the
   * placeholder if that was the last one, and notifies content listeners.
   */
  private void onParameterRemoved(DynamicRow parameter) {
    if (!rows.isEmpty()) {
      rows.remove(parameter);
      if (rows.isEmpty()) {
        createEmptyCanvasInformation();
      }
      onRowsChanged(true);
    }
  }

  private void createTitle(Composite parent) {
    Composite titleWrapper = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(5, 5, 5, 0).applyTo(titleWrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(titleWrapper);

    Label titleLabel = new Label(titleWrapper, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.END).grab(true, false).applyTo(titleLabel);
    titleLabel.setText(getEditorTitle());

    toolbar = new ToolBar(titleWrapper, 4);
    ToolBarManager rowsToolbarManager = new ToolBarManager(toolbar);
    GridDataFactory.fillDefaults().grab(false, false).applyTo(toolbar);
    rowsToolbarManager.add(new RemoveAllRowsAction());
    rowsToolbarManager.update(true);

    // Placed in parent rather than titleWrapper, so it sits below the title row instead of beside
    // the toolbar.
    Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().applyTo(separatorLabel);
    separatorLabel.setEnabled(false);
  }

  /**
   * Selected types reach the manager before the rows refresh, so each row sees the current set.
   * layout(true, true) then lays out every descendant again, since rows or the placeholder
   * changed. Listeners are told only when fireEvents is true.
   */
  protected void onRowsChanged(boolean fireEvents) {
    updateTypes();

    layout(true, true);
    if (fireEvents) {
      notifyListeners();
    }
  }

  private void updateTypes() {
    updateSelectedTypes();
    for (DynamicRow row : getRows()) {
      row.update();
    }
  }

  /**
   * Collects each row's type in row order, duplicates included, and hands the list to the
   * TypesManager.
   */
  private void updateSelectedTypes() {
    List<DynamicContentType> selectedTypes = new ArrayList<DynamicContentType>();
    for (DynamicRow row : getRows()) {
      selectedTypes.add(row.getContentType());
    }
    getTypesManager().setSelectedTypes(selectedTypes);
  }

  private DynamicRow createRow() {
    return createRow(rowsWrapper, getEventBus(), getTypesManager());
  }

  /**
   * Factory hook that subclasses may override. The row must be parented to the given composite to
   * appear in rowsWrapper.
   */
  protected DynamicRow createRow(Composite parent, EventBus eventBus, TypesManager typesManager) {
    return new TypedDynamicRow(parent, eventBus, typesManager);
  }


  /**
   * Batch form of addRow, so the refresh and the event happen once for all rows. The placeholder
   * is disposed only if the list was empty, as that is the only time it exists.
   */
  protected void addAllRows(List<DynamicRow> dynamicRows, boolean fireEvents) {
    if (rows.isEmpty()) {
      emptyCanvasComposite.dispose();
    }
    rows.addAll(dynamicRows);
    enableToolbar(true);
    onRowsChanged(fireEvents);
  }

  protected DynamicRow addRow() {
    DynamicRow newRow = createRow();
    addRow(newRow);
    return newRow;
  }

  /**
   * Needs createControls to have run, since emptyCanvasComposite is disposed when no rows exist
   * yet.
   */
  protected void addRow(DynamicRow row) {
    if (rows.isEmpty()) {
      emptyCanvasComposite.dispose();
    }
    rows.add(row);
    enableToolbar(true);
    onRowsChanged(true);
  }
  
  protected boolean rowExist(DynamicContentType type, String name) {
    return false;
  }

  /**
   * An id the TypesManager does not know is dropped silently: no row is created and no event
   * fires.
   */
  public void addRow(DynamicContentConfiguration config) {
    Optional<DynamicContentType> type = getTypesManager().getType(config.getId());
    if (type.isPresent()) {
      DynamicRow newRow = createRow();
      newRow.setContentType(type.get());
      newRow.getContent().getPersistenceStrategy().load(config);
      addRow(newRow);
    }
  }

  /**
   * For configs with ids a, b and an unknown c, two rows are built and added together. If no id is
   * known, nothing changes and no event fires.
   */
  public void addRows(Collection<? extends DynamicContentConfiguration> configs, boolean fireEvents) {
    List<DynamicRow> dynamicRows = new ArrayList<DynamicRow>();
    for (DynamicContentConfiguration config : configs) {
      Optional<DynamicContentType> type = getTypesManager().getType(config.getId());
      if (type.isPresent()) {
        DynamicRow newRow = createRow();
        // Marks the row as loading while its type and saved values are set, so a TypedDynamicRow
        // does not fire a type-change event for each row built.
        newRow.setLoading(true);
        newRow.setContentType(type.get());
        newRow.getContent().getPersistenceStrategy().load(config);
        newRow.setLoading(false);
        dynamicRows.add(newRow);
      }
    }
    if (dynamicRows.size() > 0) {
      addAllRows(dynamicRows, fireEvents);
    }
  }

  public void clearRows() {
    // Disposes every child of rowsWrapper, which covers all row widgets and any placeholder,
    // before the list is emptied.
    for (Control control : rowsWrapper.getChildren()) {
      if (!control.isDisposed()) {
        control.dispose();
      }
    }

    rows.clear();

    createEmptyCanvasInformation();
    // Listeners are notified even when the table was already empty.
    onRowsChanged(true);
  }


  /**
   * Also disables the title toolbar, as remove-all has nothing to act on.
   */
  private void createEmptyCanvasInformation() {
    emptyCanvasComposite = new Composite(rowsWrapper, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(5, 5, 5, 5).applyTo(emptyCanvasComposite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyCanvasComposite);

    Label emptyCanvasLabel = new Label(emptyCanvasComposite, SWT.CENTER);
    emptyCanvasLabel.setText(getEmptyMessage());
    
    if (useLeftAlignment) {
      GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).applyTo(emptyCanvasLabel);
    } else {
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(emptyCanvasLabel);
    }

    enableToolbar(false);
  }

  /**
   * toolbar exists only when shouldCreateTitle() returned true during createControls, hence the
   * same check here.
   */
  private void enableToolbar(boolean enabled) {
    if (shouldCreateTitle()) {
      toolbar.setEnabled(enabled);
    }
  }


  public EventBus getEventBus() {
    return eventBus;
  }

  public interface ITableContentChangedListener {

    public void contentChanged();
  }

  protected abstract String getEditorTitle();

  protected abstract String getEmptyMessage();

  protected abstract String getAddRowButtonLabel();

  protected abstract TypesManager getTypesManager();

  protected abstract String getDeleteAllConfirmationQuestion();

  protected abstract String getDeleteAllTitle();

  protected abstract boolean shouldCreateTitle();

  private class RemoveAllRowsAction extends Action {

    public RemoveAllRowsAction() {
      setImageDescriptor(DynamicTableImages.REMOVE_ALL_PARAMETER_IMAGE);
      setId(getDeleteAllTitle());
      setToolTipText(getDeleteAllTitle());
    }

    @Override
    public void run() {
      // Rows are cleared only after the user confirms the question dialog.
      boolean sure = MessageDialog.openQuestion(getParent().getShell(), getDeleteAllTitle(),
          getDeleteAllConfirmationQuestion());
      if (sure) {
        clearRows();
      }
    }
  }

  public void addTableContentChangedListener(ITableContentChangedListener listener) {
    tableContentChangedListeners.add(listener);
  }

  public void removeTableContentChangedListener(ITableContentChangedListener listener) {
    tableContentChangedListeners.remove(listener);
  }

  /**
   * Listeners are called in registration order, and a listener added twice is called twice.
   */
  protected void notifyListeners() {
    for (ITableContentChangedListener listener : tableContentChangedListeners) {
      listener.contentChanged();
    }
  }
  
  public void setUseLeftAlignmentInText(Boolean useLeftAlignment) {
    this.useLeftAlignment = useLeftAlignment;
  }

}
