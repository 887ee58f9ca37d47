/*
 * Builds an SWT composite with two toolbars and a single-selection table for editing a list of
 * dependencies. Callers register columns, add-menu entries and fetch listeners, call setInput, and
 * then call createContent. That order matters: the toolbars and columns are built from those lists
 * at that moment, and the table is first bound to input. User actions go to the
 * DependencyController, which reports back through the IDependencyActionListener callbacks. Those
 * callbacks change modifiedInput, re-sort and rebind it, and refresh the enabled state of the
 * buttons. input holds the applied list and modifiedInput the working copy; apply copies the
 * working copy into input, and restoreDefaults copies input back.
 */
package org.mule.tooling.ui.editors;

import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.composite;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.formLayout;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.m2.dependency.MuleVersionComparator;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.EditDependencyDialog;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IDependencyActionListener;
import org.mule.tooling.ui.properties.IFetchDependenciesVersionsListener;
import org.mule.tooling.ui.properties.SnapshotState;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class DependenciesTable extends Composite implements IDependencyActionListener {

  /**
   * Holds one label and action pair for the add button's dropdown menu.
   */
  public class AddItem {

    private final String display;
    private final Runnable action;

    public AddItem(String display, Runnable action) {
      this.display = display;
      this.action = action;
    }

    public String getDisplayName() {
      return display;
    }

    public Runnable getAction() {
      return action;
    }
  }

  /**
   * Owns the popup menu for the add button and opens it below the tool item when the button is
   * pressed.
   */
  private class DropdownSelectionListener extends SelectionAdapter {

    private Menu menu;

    public DropdownSelectionListener(ToolItem dropdown) {
      menu = new Menu(dropdown.getParent().getShell());
    }

    public void add(String item, Runnable action) {
      MenuItem menuItem = new MenuItem(menu, SWT.NONE);
      menuItem.setText(item);
      menuItem.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent event) {
          action.run();
        }
      });
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
      ToolItem item = (ToolItem) event.widget;
      Rectangle rect = item.getBounds();
      // Tool item bounds are relative to the toolbar, so they are converted to display
      // coordinates; adding the height then places the menu just under the button.
      Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
      menu.setLocation(pt.x, pt.y + rect.height);
      menu.setVisible(true);
    }
  }

  private static final String DEPENDENCIES_TABLE_CSS_CLASS_ID = "org-mule-tooling-ui-DependenciesTable";
  private static final String EDIT_SELECTED_DEPENDENCY_VERSION = "Edit selected dependency version";
  private static final String REMOVE_SELECTED_DEPENDENCY = "Remove selected dependency";
  private static final String ADD_NEW_DEPENDENCY = "Add new dependency";
  private static final String CHECK_FOR_UPDATES = "Check for updates";
  private static final String UPDATE_ALL_DEPENDENCIES_TO_LATEST = "Update all dependencies to latest";

  /**
   * input is the applied list and modifiedInput the working copy that all edits change.
   */
  private List<IDependency> input;
  private List<IDependency> modifiedInput;
  private DependencyController<?> dependencyController;
  /**
   * Each of these is asked to fetch versions when the check-for-updates button is pressed.
   */
  private List<IFetchDependenciesVersionsListener> fetchDependenciesListeners = new ArrayList<>();

  private List<DependencyColumn> columns = Lists.newArrayList();
  /**
   * Read once, when createContent builds the dropdown; entries added later do not appear in the
   * menu.
   */
  private List<AddItem> addItems = Lists.newArrayList();

  private ToolItem removeItem;
  private ToolItem editItem;
  private TableViewer table;

  private ToolItem updateAllItem;
  private ToolItem checkForUpdates;

  public DependenciesTable(DependencyController<?> dependencyController, Composite dialog, int style) {
    super(dialog, style);
    this.dependencyController = dependencyController;
    this.setLayout(formLayout());
  }

  public void addColumn(String name, int width, Function<IDependency, String> display, ModifyAction update,
                        Function<IDependency, Set<String>> values) {
    columns.add(new DependencyColumn(name, width, display, update, values));
  }

  public void addColumn(String name, int width, Function<IDependency, String> display, ModifyAction update,
                        Function<IDependency, Set<String>> values, CellLabelProvider labelProvider) {
    columns.add(new DependencyColumn(name, width, display, update, values, labelProvider));
  }

  /**
   * Inserts at the given position, so an index greater than the current size throws
   * IndexOutOfBoundsException.
   */
  public void contributeAddItem(String name, Runnable action, int index) {
    addItems.add(index, new AddItem(name, action));
  }

  public void addFetchDependenciesListener(IFetchDependenciesVersionsListener listener) {
    this.fetchDependenciesListeners.add(listener);
  }

  public void contributeAddItem(String name, Runnable action) {
    addItems.add(new AddItem(name, action));
  }

  /**
   * Defines one table column: its header, minimum width, text function and optional label
   * provider, plus update and value functions that callers can read back through getColumns.
   */
  public class DependencyColumn {

    private final String name;
    private final int width;
    private final Function<IDependency, String> display;
    private final Function<IDependency, Set<String>> values;
    private final ModifyAction update;
    private Optional<CellLabelProvider> labelProvider = Optional.empty();

    public DependencyColumn(String name, int width, Function<IDependency, String> display, ModifyAction update,
                            Function<IDependency, Set<String>> values) {
      this.name = name;
      this.width = width;
      this.display = display;
      this.update = update;
      this.values = values;
    }

    public DependencyColumn(String name, int width, Function<IDependency, String> display, ModifyAction update,
                            Function<IDependency, Set<String>> values, CellLabelProvider labelProvider) {
      this(name, width, display, update, values);
      // A null provider becomes an empty Optional, so createColumn falls back to the text
      // function.
      this.labelProvider = Optional.ofNullable(labelProvider);
    }

    public Function<IDependency, String> getDisplay() {
      return display;
    }

    public ModifyAction getUpdate() {
      return update;
    }

    public Function<IDependency, Set<String>> getValues() {
      return values;
    }

    public int getWidth() {
      return width;
    }

    public String getName() {
      return name;
    }

    public Optional<CellLabelProvider> getLabelProvider() {
      return labelProvider;
    }
  }


  /**
   * Receives a dependency and the new string value for it.
   */
  public interface ModifyAction {

    void apply(IDependency dependency, String value);
  }

  public void createContent() {
    Control lToolbar = createLeftToolbar();
    // The left toolbar stretches to the horizontal midpoint; the table hangs below it and fills
    // the rest of the composite.
    attach(lToolbar)
        .top().left().right(50, 0);
    Control rToolbar = createRightToolbar();
    attach(rToolbar)
        .top().right();
    Control table = createTable(false);
    attach(table)
        .topFrom(lToolbar, 0).left().right().bottom();
    // Runs after every tool item exists, because refreshButtons dereferences all of them; with no
    // selection, remove and edit start disabled.
    refreshButtons(Optional.empty());

    ThemeUtils.setCssClassAndId(this, DEPENDENCIES_TABLE_CSS_CLASS_ID, DEPENDENCIES_TABLE_CSS_CLASS_ID);
  }

  private Control createLeftToolbar() {
    Composite toolbarComposite = composite(this);
    ToolBar toolBar = new ToolBar(toolbarComposite, SWT.FLAT);
    createLeftButtons(toolBar);
    toolBar.pack();
    return toolbarComposite;
  }

  private Control createRightToolbar() {
    Composite toolbarComposite = composite(this);
    ToolBar toolBar = new ToolBar(toolbarComposite, SWT.FLAT);
    createRightButtons(toolBar);
    toolBar.pack();
    return toolbarComposite;
  }

  private void createRightButtons(ToolBar toolBar) {
    checkForUpdates = createButton(toolBar,
                                   MuleImages.DESC_DEPENDENCIES_UPDATE.createImage(),
                                   MuleImages.DESC_DEPENDENCIES_UPDATE_DISABLED.createImage(),
                                   () -> fetchDependenciesListeners.stream().forEach(IFetchDependenciesVersionsListener::fetchAllDependenciesVersions),
                                   CHECK_FOR_UPDATES);
    // The theme is checked once, at creation, so the icons do not follow a later theme change.
    updateAllItem = createButton(toolBar,
                                 ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme ? MuleImages.DESC_UPDATE_DARK.createImage()
                                     : MuleImages.DESC_UPDATE.createImage(),
                                 ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme
                                     ? MuleImages.DESC_UPDATE_DARK_DISABLED.createImage()
                                     : MuleImages.DESC_UPDATE_DISABLED.createImage(),
                                 () -> dependencyController.updateAll(getModifiedInput()), UPDATE_ALL_DEPENDENCIES_TO_LATEST);
  }

  private void createLeftButtons(ToolBar toolBar) {
    // The button's own action does nothing; the dropdown listener attached below is what opens the
    // menu.
    ToolItem addItem = createButton(toolBar,
                                    MuleImages.DESC_ADD.createImage(),
                                    MuleImages.DESC_ADD_DISABLED.createImage(),
                                    () -> {
                                    }, ADD_NEW_DEPENDENCY);

    DropdownSelectionListener toolbarListener = new DropdownSelectionListener(addItem);
    // The menu is filled from addItems now, so contributeAddItem must be called before
    // createContent.
    addItems.forEach(item -> toolbarListener.add(item.getDisplayName(), item.getAction()));
    addItem.addSelectionListener(toolbarListener);
    removeItem = createButton(toolBar,
                              MuleImages.DESC_DELETE.createImage(),
                              MuleImages.DESC_DELETE_DISABLED.createImage(),
                              () -> {
                                // The remove button is enabled only while a row is selected, so
                                // the first element is the single selected dependency.
                                IStructuredSelection structuredSelection = table.getStructuredSelection();
                                IDependency dependency = (IDependency) structuredSelection.getFirstElement();
                                dependencyController.dependencyRemoved(dependency);
                              },
                              REMOVE_SELECTED_DEPENDENCY);
    editItem = createButton(toolBar,
                            MuleImages.DESC_EDIT.createImage(),
                            MuleImages.DESC_EDIT_DISABLED.createImage(),
                            () -> {
                              IStructuredSelection structuredSelection = table.getStructuredSelection();
                              IDependency dependency = (IDependency) structuredSelection.getFirstElement();
                              openEditDialog(dependency);
                            },
                            EDIT_SELECTED_DEPENDENCY_VERSION);
  }

  /**
   * Each image passed in is freshly created by the caller, and the dispose listener frees both
   * with the item, which stops them outliving the toolbar.
   */
  private ToolItem createButton(ToolBar toolBar,
                                final Image image,
                                final Image disabledImage,
                                final Runnable action, String tooltip) {
    ToolItem item = new ToolItem(toolBar, SWT.NONE);
    item.setImage(image);
    item.setDisabledImage(disabledImage);
    item.setToolTipText(tooltip);
    item.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        action.run();
      }
    });
    item.addDisposeListener(d -> {
      image.dispose();
      disabledImage.dispose();
    });
    return item;
  }

  private void openEditDialog(IDependency dependency) {
    EditDependencyDialog editDialog = new EditDependencyDialog(this, dependency);
    String oldVersion = dependency.getVersion();
    // The callback compares the version captured before opening with the current one, so the
    // controller hears only of real changes made to the dependency in place.
    editDialog.open(() -> {
      if (!dependency.getVersion().equals(oldVersion)) {
        dependencyController.versionChanged(dependency, dependency.getVersion());
      }
    });
  }

  public void refresh() {
    // Callbacks can arrive after the widget is gone, hence the disposal check; refresh(true) also
    // updates labels of existing rows.
    if (!table.getTable().isDisposed()) {
      table.refresh(true);
    }
  }

  /**
   * Every tool item is checked for disposal first, because this runs from controller callbacks as
   * well as user events.
   */
  private void refreshButtons(Optional<IDependency> dependencySelection) {
    if (!removeItem.isDisposed()) {
      removeItem.setEnabled(dependencySelection.isPresent());
    }
    if (!editItem.isDisposed()) {
      // Edit needs both a selection and more than one available version to choose from.
      editItem.setEnabled(dependencySelection.isPresent() && isEditable(dependencySelection.get()));
    }
    if (!updateAllItem.isDisposed()) {
      updateAllItem.setEnabled(isUpdateAllAvailable());
    }
    refreshCheckForUpdatesButton();
  }

  public void disableCheckForUpdatesButton() {
    if (!checkForUpdates.isDisposed()) {
      checkForUpdates.setEnabled(false);
    }
  }

  public void refreshCheckForUpdatesButton() {
    if (!checkForUpdates.isDisposed()) {
      // Enabled exactly when the working copy has at least one dependency.
      checkForUpdates.setEnabled(!getModifiedInput().isEmpty());
    }
  }

  /**
   * True when any dependency's current version differs from the highest of its available versions
   * under MuleVersionComparator. For example, available 1.0.0 and 1.2.0 with current 1.0.0 gives
   * latest 1.2.0, so the result is true. Dependencies with no available versions never count.
   */
  private boolean isUpdateAllAvailable() {
    return getModifiedInput()
        .stream()
        .anyMatch(dep -> {
          String version = dep.getVersion();
          if (dep.getAvailableVersions().isEmpty()) {
            return false;
          }
          // get() cannot fail here because the empty case returned above; the comparison is by
          // string equality with the formatted MuleVersion.
          String latestVersion = dep.getAvailableVersions().stream().map(MuleVersion::new).max(MuleVersionComparator.INSTANCE)
              .get().toString();
          return !version.equals(latestVersion);
        });
  }

  private boolean isEditable(IDependency dependency) {
    // A single available version leaves nothing else to pick, so only lists with two or more
    // versions make a row editable.
    if (dependency.getAvailableVersions().size() > 1) {
      return true;
    }
    return false;
  }

  public Control createTable(boolean add) {
    Composite tableComposite = new Composite(this, SWT.NONE);
    // SWT.SINGLE guarantees at most one selected row, which every getFirstElement call in this
    // class relies on.
    table = new TableViewer(tableComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
    createColumns(table, tableComposite, add);
    table.getTable().setHeaderVisible(true);
    table.getTable().setLinesVisible(true);
    table.setContentProvider(new ArrayContentProvider());
    // input must already be set: a null list would fail in sortDependencies. The table starts
    // bound to input itself, sorted in place, until a callback rebinds it to modifiedInput.
    updateTableInput(input);
    table.addSelectionChangedListener(event -> {
      IStructuredSelection selection = event.getStructuredSelection();
      dependencySelected(selection);
    });
    attach(table.getTable()).top().left().right().bottom();
    return tableComposite;
  }

  /**
   * A non-empty selection whose first element is not an IDependency notifies the controller of
   * nothing but still refreshes the buttons as if nothing were selected.
   */
  private void dependencySelected(IStructuredSelection selection) {
    Optional<IDependency> dependencySelection = Optional.empty();
    if (!selection.isEmpty()) {
      Object firstElement = selection.getFirstElement();
      if (firstElement instanceof IDependency) {
        dependencySelection = Optional.ofNullable((IDependency) firstElement);
        dependencyController.dependencySelected(dependencySelection);
      }
    } else {
      dependencyController.dependencySelected(dependencySelection);
    }
    refreshButtons(dependencySelection);
  }

  private void sortDependencies(List<IDependency> list) {
    // Sorts in place by name with case-sensitive String.compareTo, so it reorders whichever list
    // is passed, input included.
    list.sort((dependency1, dependency2) -> dependency1.getName().compareTo(dependency2.getName()));
  }

  private TableViewerColumn createTableViewerColumn(TableViewer viewer, String header) {
    final TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
    column.getColumn().setText(header);
    column.getColumn().setResizable(true);
    column.getColumn().setMoveable(true);
    return column;
  }

  private void createColumns(TableViewer viewer, Composite tableComposite, boolean add) {
    // The true argument makes the layout leave room for a vertical scrollbar when sizing columns.
    final TableColumnLayout tableLayout = new TableColumnLayout(true);

    columns.forEach(dependencyColumn -> {
      TableViewerColumn column =
          createColumn(viewer, dependencyColumn.getName(), dependencyColumn.getDisplay(), dependencyColumn.getLabelProvider());
      // Every column gets weight 50, so spare width is shared evenly; the configured width acts as
      // each column's minimum.
      tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(50, dependencyColumn.getWidth()));
    });
    tableComposite.setLayout(tableLayout);
  }

  private TableViewerColumn createColumn(TableViewer viewer, String name, Function<IDependency, String> textFunction,
                                         Optional<CellLabelProvider> labelProvider) {
    TableViewerColumn column = createTableViewerColumn(viewer, name);
    // A custom label provider replaces the text function entirely for that column.
    if (labelProvider.isPresent()) {
      column.setLabelProvider(labelProvider.get());
    } else {
      column.setLabelProvider(new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          if (element instanceof IDependency) {
            return textFunction.apply((IDependency) element);
          } else {
            return super.getText(element);
          }
        }
      });
    }
    return column;
  }

  @Override
  public void dependenciesAdded(List<IDependency> dependencies) {
    modifiedInput.addAll(dependencies);
    // Rebinding re-sorts the working copy by name, so new rows land in alphabetical position.
    updateTableInput(modifiedInput);
  }

  @Override
  public void dependencyAdded(IDependency dependency) {
    modifiedInput.add(dependency);
    updateTableInput(modifiedInput);
    // Selecting through the viewer lets the selection listener notify the controller and refresh
    // the buttons for the new row.
    table.setSelection(new StructuredSelection(dependency));
  }

  @Override
  public void dependencyRemoved(IDependency dependency) {
    // The index is captured before removal so the selection can move to the row now sitting in
    // that place.
    int previusRemoveIndex = table.getTable().getSelectionIndex();
    modifiedInput.remove(dependency);
    updateTableInput(modifiedInput);
    if (!getModifiedInput().isEmpty()) {
      // The index is clamped to the last row. For example, removing index 2 from three rows leaves
      // two, and min(2, 1) selects the new last row. An emptied list skips this, so nothing is
      // selected.
      previusRemoveIndex = Math.min(previusRemoveIndex, getModifiedInput().size() - 1);
      // Setting selection on the SWT table sends no selection event, so the buttons are refreshed
      // by hand and the controller is not told.
      table.getTable().setSelection(previusRemoveIndex);
      refreshButtons(Optional.ofNullable(getModifiedInput().get(previusRemoveIndex)));
    }
  }

  @Override
  public void dependenciesRemoved() {
    // Replaces only the working copy; the applied list stays as it was until restoreDefaults or
    // apply.
    modifiedInput = Lists.newArrayList();
    updateTableInput(modifiedInput);
  }

  @Override
  public void dependenciesUpdated() {
    refresh();
    // Reprocessing the current selection lets the edit and update-all buttons reflect the newly
    // fetched versions.
    dependencySelected(table.getStructuredSelection());
  }

  @Override
  public void dependencyUpdated(IDependency dependency) {
    // Rebinding re-sorts, since the update may have changed the dependency's name and thus its
    // position.
    updateTableInput(modifiedInput);
    refresh();
    dependencySelected(table.getStructuredSelection());
  }

  @Override
  public void snapshotStateChanged(IDependency dependency, SnapshotState state) {
    this.refresh();
  }

  public void restoreDefaults() {
    // The table is rebound to input itself, while the working copy becomes a separate fresh copy
    // of it.
    updateTableInput(this.input);
    setModifiedInput(this.input);
    dependencySelected(table.getStructuredSelection());
  }

  private void updateTableInput(List<IDependency> list) {
    sortDependencies(list);
    table.setInput(list);
  }

  public void apply() {
    // Copies the list, so later edits to the working copy do not change what was applied.
    this.input = Lists.newArrayList(this.modifiedInput);
  }

  public List<IDependency> getInput() {
    return input;
  }

  public List<DependencyColumn> getColumns() {
    return columns;
  }

  public void setInput(List<IDependency> input) {
    // Keeps the caller's list by reference as the applied input; only the working copy is a new
    // list.
    this.input = input;
    setModifiedInput(input);
  }

  private void setModifiedInput(List<IDependency> input) {
    this.modifiedInput = Lists.newArrayList(input);
  }

  public List<IDependency> getModifiedInput() {
    // Returns the live working list, so callers see every later edit and can change it directly.
    return modifiedInput;
  }

  public TableViewer getDependenciesTableViewer() {
    return table;
  }

  public ToolItem getCheckForUpdatesButton() {
    return checkForUpdates;
  }
}
