/*
 * Base SWT composite for the dependency editors. It builds a dialog whose upper half is a
 * DependenciesTable and whose lower half is a DependencyInfo panel, both registered as listeners
 * on the shared DependencyController. The table input comes from the controller. Versions are
 * fetched through the controller once for the initial input and again whenever the table calls
 * fetchAllDependenciesVersions, and the check-for-updates button is disabled while that fetch
 * starts. Subclasses supply the columns and may override the add-menu items or the input.
 */
package org.mule.tooling.ui.properties;

import static org.eclipse.jface.viewers.ColumnViewerToolTipSupport.enableFor;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.composite;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.formLayout;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.editors.DependenciesTable;
import org.mule.tooling.ui.editors.DependencyInfo;
import org.mule.tooling.ui.editors.DependencyInfo.ProgressComposite;

public abstract class MuleDependenciesView extends Composite implements IFetchDependenciesVersionsListener {

  private Composite dialog;

  private DependenciesTable dependenciesTable;
  protected DependencyInfo dependencyInfo;
  protected DependencyController<?> dependencyController;

  public MuleDependenciesView(DependencyController<?> controller, Composite parent) {
    super(parent, SWT.NONE);

    dependencyController = controller;
    setLayout(formLayout());

    // createView is overridable and runs inside this constructor, so a subclass override executes
    // before that subclass's instance fields are initialised.
    createView(this);
  }

  public Control createView(Composite parent) {
    // Order matters: the dialog is the parent of both widgets, and the table must exist before the
    // info panel because late initialisation reads the table's input.
    createDialog(parent);
    createDependenciesTable();
    createDependencyInfo();

    // The table spans from the top to 50% of the height, and the info panel starts 5 pixels below
    // it and fills to the bottom.
    attach(dependenciesTable).top().left().right().bottom(50, 0);
    attach(dependencyInfo).topFrom(dependenciesTable, 5).left().right().bottom();

    return dialog;
  }

  public ProgressComposite getProgress() {
    return dependencyInfo.getProgress();
  }

  private void createDependencyInfo() {
    dependencyInfo = new DependencyInfo(getDependencyController(), dialog, SWT.NONE);

    getDependencyController().addActionListener(dependencyInfo);
    getDependencyController().addSelectionListener(dependencyInfo);

    // Needs both the table's input and the progress composite of dependencyInfo, so it runs only
    // after dependencyInfo is assigned.
    lateInitializeInput();
  }

  private void createDependenciesTable() {

    dependenciesTable = new DependenciesTable(getDependencyController(), dialog, SWT.NONE);

    // Columns, input and add-menu items must be configured before createContent builds the table.
    addColumns();
    initializeInput();
    contributeAddItems();
    dependenciesTable.createContent();
    getDependencyController().addActionListener(dependenciesTable);
    dependenciesTable.addFetchDependenciesListener(this);

    enableFor(dependenciesTable.getDependenciesTableViewer());
  }


  private void createDialog(Composite parent) {
    dialog = composite(parent);
    attach(dialog).top().left().right().bottom();
  }

  public void restoreDefaults() {
    // Resets the controller first, then the table's own state.
    dependencyController.restoreDefaults();
    dependenciesTable.restoreDefaults();
  }

  public void performOk() {
    // Controller changes are applied before the table's; the null check covers views whose table
    // was never built.
    getDependencyController().applyChanges();

    if (dependenciesTable != null) {
      dependenciesTable.apply();
    }
  }

  public DependenciesTable getDependenciesTable() {
    return dependenciesTable;
  }

  public DependencyInfo getDependencyInfo() {
    return dependencyInfo;
  }

  public void setApplyButton(Button applyButton) {
    getDependencyController().setApplyButton(applyButton);
  }

  protected void repackDialog() {
    this.getShell().pack();
  }

  protected void contributeAddItems() {
    getDependenciesTable().contributeAddItem("from Exchange", () -> dependencyController.searchInExchange());
    getDependenciesTable().contributeAddItem("from Maven", () -> dependencyController.addMavenDependency());
  }

  protected abstract void addColumns();

  protected void initializeInput() {
    getDependenciesTable().setInput(dependencyController.getDependencies());
  }

  private void lateInitializeInput() {
    // Initial load fetches versions for the full input.
    populateVersions(getDependenciesTable().getInput());
  }

  @Override
  public void fetchAllDependenciesVersions() {
    // A later fetch covers only the table's modified input.
    populateVersions(getDependenciesTable().getModifiedInput());
  }
  
  public void refreshCheckForUpdatesButton() {
    dependenciesTable.refreshCheckForUpdatesButton();
  }

  private void populateVersions(List<IDependency> dependenciesList) {
    // An empty list triggers no fetch and leaves the button state unchanged.
    if (!dependenciesList.isEmpty()) {
      dependenciesTable.disableCheckForUpdatesButton();
      dependencyController.fetchVersions(dependenciesList, getProgress());
    }
  }

  public DependencyController<?> getDependencyController() {
    return dependencyController;
  }

}
