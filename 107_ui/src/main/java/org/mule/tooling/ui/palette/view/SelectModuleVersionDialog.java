/*
 * Lets the user pick one version of a module from a list, offers the newest first, and reports the
 * choice through getSelectedModule. The constructor sorts the list by descending version.
 * createDialogArea then builds a description, a read-only combo of versions and a link. The
 * combo's listener keeps selectedModule in step, and the newest entry is preselected, so pressing
 * Add without touching the combo yields it. The link instead cancels the dialog and starts the
 * add-from-Exchange wizard flow for the project.
 */
package org.mule.tooling.ui.palette.view;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModuleVersionComparator;
import org.mule.tooling.ui.palette.AddModulesHelper;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.ModuleWizardMode;
import org.mule.tooling.ui.properties.dependencies.AddDependencyWizardDialog;

public class SelectModuleVersionDialog extends Dialog {

  private static final String SEARCH_IN_EXCHANGE_LINK_TEXT =
      "If the version you need is not listed, we suggest you try to <a>Add Module from Exchange</a>.";
  private static final String VERSION_SELECTION_LABEL = "Version:";
  private static final String DESCRIPTION =
      "Select which of the available versions in the Workspace you want to add in your project.";
  private static final String ADD_MODULE_CONFIRM_TEXT = "Add";
  /**
   * Project that the Exchange link flow adds modules to.
   */
  private final IMuleProject muleProject;
  private final List<ExternalContributionMuleModule> availableModules;
  /**
   * Set by the combo's selection listener; it stays null only if the dialog area was never
   * created.
   */
  private ExternalContributionMuleModule selectedModule;

  public SelectModuleVersionDialog(Shell parentShell, IMuleProject muleProject,
      List<ExternalContributionMuleModule> availableModules) {
    super(parentShell);
    this.muleProject = muleProject;
    this.availableModules = availableModules;
    // Sorts the caller's list in place, so the caller sees the descending order too, and index 0
    // holds the newest version used as the default.
    Collections.sort(availableModules, MuleModuleVersionComparator.descendingVersion());
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Select module version");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    addDescriptionMessage(composite);
    addVersionSelector(composite);
    addExchangeLink(composite);
    return composite;
  }

  @Override
  protected Control createButtonBar(Composite parent) {
    Control createButtonBar = super.createButtonBar(parent);
    // Relabels the OK button as "Add"; the button exists only after super.createButtonBar has run.
    getButton(IDialogConstants.OK_ID).setText(ADD_MODULE_CONFIRM_TEXT);
    return createButtonBar;
  }

  private void addDescriptionMessage(Composite composite) {
    Label description = new Label(composite, SWT.NONE);
    description.setText(DESCRIPTION);
  }

  private void addVersionSelector(Composite composite) {
    Composite container = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
    Label description = new Label(container, SWT.NONE);
    description.setText(VERSION_SELECTION_LABEL);

    // Read-only combo, so the user can choose only from the listed modules, each labelled with its
    // getVersion text.
    ComboViewer versionsCombo = new ComboViewer(container, SWT.READ_ONLY);
    versionsCombo.setContentProvider(new ArrayContentProvider());
    versionsCombo.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        if (element instanceof ExternalContributionMuleModule) {
          ExternalContributionMuleModule module = (ExternalContributionMuleModule) element;
          return module.getVersion();
        }
        return super.getText(element);

      }

    });
    versionsCombo.setInput(availableModules);
    versionsCombo.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Empty selections are ignored, so selectedModule keeps its last value.
        if (!event.getSelection().isEmpty()) {
          StructuredSelection selection = (StructuredSelection) event.getSelection();
          setSelectedModule((ExternalContributionMuleModule) selection.getFirstElement());
        }

      }

    });
    // Preselects the first, newest module, which fires the listener and so sets selectedModule. An
    // empty list makes get(0) throw IndexOutOfBoundsException, so callers must pass at least one
    // module.
    versionsCombo.setSelection(new StructuredSelection(this.availableModules.get(0)));
  }

  private void addExchangeLink(Composite composite) {
    Link searchInExchange = new Link(composite, SWT.NONE);
    searchInExchange.setText(SEARCH_IN_EXCHANGE_LINK_TEXT);
    searchInExchange.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Closes this dialog as cancelled first, then queues the wizard with asyncExec so that it
        // runs after this dialog has closed.
        cancelPressed();
        Display.getDefault().asyncExec(() -> {
          // The supplier opens the add-dependency wizard on the current active shell. It returns
          // the wizard's result when the user presses OK and an empty list otherwise, and
          // AddModulesHelper.addModules receives that list.
          AddModulesHelper.create(muleProject, () -> {
            AddDependencyWizardDialog<ExternalContributionMuleModule> dialog = AddDependencyWizardDialog
                .create(Display.getCurrent().getActiveShell(),
                    new ModuleWizardMode(new ModuleDependencyManager(muleProject)));
            if (dialog.open() == Dialog.OK) {
              return dialog.getResult();
            }
            return Collections.emptyList();
          }).addModules();
        });
      }

    });
  }

  /**
   * @return the selected module
   */
  public ExternalContributionMuleModule getSelectedModule() {
    return selectedModule;
  }

  /**
   * @param selectedModule the selectedModule to set
   */
  public void setSelectedModule(ExternalContributionMuleModule selectedModule) {
    this.selectedModule = selectedModule;
  }

}
