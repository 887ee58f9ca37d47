/*
 * Exports a Mule project through a wizard whose pages depend on whether init found a project in
 * the workbench selection. With one, addPages adds a single export page built for it; without one,
 * a chooser page lists the workspace's Mule projects. Picking a row pushes the project into the
 * wizard through setSelectedProject, which discards any earlier export page, and Next builds a
 * fresh page for that project through getMainPage. Finishing requires both a project and a built
 * export page, and the export itself is delegated to that page.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleLabelProvider;

public class MuleProjectExportWizard extends Wizard implements IExportWizard {
  /**
   * Name of the dialog-settings section for this wizard; the constructor creates it under the
   * plugin's settings the first time it is missing.
   */
  private static final String MULE_PROJECT_SECTION = "MuleProjectExportWizard";

  /**
   * Project to export, set by init from the workbench selection or later by the chooser page; null
   * while neither has supplied one.
   */
  private IMuleProject selected;

  /**
   * Export page for the selected project; null until addPages or getMainPage builds one, and reset
   * to null whenever the selection changes, so canFinish stays false until a fresh page exists.
   */
  private MuleProjectExportPage mainPage;

  public MuleProjectExportWizard() {
    setNeedsProgressMonitor(true);
    IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
    IDialogSettings wizardSettings = workbenchSettings.getSection(MULE_PROJECT_SECTION);
    if (wizardSettings == null) {
      wizardSettings = workbenchSettings.addNewSection(MULE_PROJECT_SECTION);
    }
    setDialogSettings(wizardSettings);
    setWindowTitle("Export Mule Project");
  }

  @Override
  public void addPages() {
    super.addPages();
    // With no project from the workbench selection only the chooser page is added; the export page
    // is created later, from the chooser's getNextPage.
    if (selected == null) {
      addPage(new MuleProjectChooserPage());
    } else {
      mainPage = getPageForProject();
      addPage(mainPage);
    }
  }

  private MuleProjectExportPage getPageForProject() {
    // Domain projects get their own export page subclass; every other project uses the plain
    // export page.
    if (MuleProjectKind.DOMAIN.classifies(selected)) {
      return new MuleDomainProjectExportPage(selected);
    } else {
      return new MuleProjectExportPage(selected);
    }
  }

  /**
   * Builds a new page on every call and keeps it as the page that performFinish delegates to.
   */
  private MuleProjectExportPage getMainPage() {
    mainPage = getPageForProject();
    return mainPage;
  }

  @SuppressWarnings("rawtypes")
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    try {
      // If the lookup throws, an error dialog is shown and selected stays null, so addPages falls
      // back to the chooser page.
      selected = CoreUtils.getMuleProjectForSelection(selection);
    } catch (CoreException e) {
      MuleUIPlugin.openError(getShell(), e);
    }
  }

  @Override
  public boolean canFinish() {
    // Finish needs both a project and an export page built for it.
    if (selected == null || mainPage == null) {
      return false;
    }
    return true;
  }

  @Override
  public boolean performFinish() {
    // Reached only after canFinish returned true, so mainPage is non-null here.
    return mainPage.performFinish();
  }

  public synchronized IMuleProject getSelectedProject() {
    return selected;
  }

  /**
   * Drops the old export page because it was built for the previous project, then asks the
   * container to re-query canFinish and the page states.
   */
  public synchronized void setSelectedProject(IMuleProject selected) {
    this.selected = selected;
    this.mainPage = null;
    getContainer().updateButtons();
  }

  static class MuleProjectChooserPage extends WizardPage {
    public static final String PAGE_ID = "muleProjectChooserPage";

    private static final String EXPORT_TITLE = "Select project";
    private static final String SELECT_PROJECT_LABEL_TEXT = "Please, select project to export: ";
    private static final String NO_MULE_PROJECTS = "There are no Mule projects to be exported";

    private TableViewer projectsTable;
    private Composite control;
    IMuleProject selected;

    protected MuleProjectChooserPage() {
      super(PAGE_ID);
      setTitle(getExportTitle());
    }

    @Override
    public void createControl(Composite parent) {
      control = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(control);
      GridDataFactory.fillDefaults().applyTo(control);

      Group projectGroup = new Group(control, SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(projectGroup);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(projectGroup);
      setControl(control);

      CLabel projectLabel = new CLabel(projectGroup, SWT.NONE);
      projectLabel.setText(SELECT_PROJECT_LABEL_TEXT);
      // Starts empty so that a failure to list projects, which is only logged, takes the same path
      // as having no projects.
      IMuleProject[] muleProjects = new IMuleProject[0];
      try {
        muleProjects = MuleRuntime.getMuleProjects();
      } catch (CoreException e) {
        MuleUIPlugin.getDefault().logError("Unable to list Mule projects.", e);
      }

      // With no projects the table is never built and selected stays null, so the page cannot
      // become complete.
      if (muleProjects.length == 0) {
        projectLabel.setText(NO_MULE_PROJECTS);
        return;
      }
      // Preselects the first project so Next is enabled without a click.
      selected = muleProjects[0];
      projectsTable = new TableViewer(projectGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      projectsTable.setLabelProvider(new MuleLabelProvider());
      projectsTable.setContentProvider(new ArrayContentProvider());
      projectsTable.setInput(muleProjects);
      projectsTable.addSelectionChangedListener(new ISelectionChangedListener() {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
          StructuredSelection selection = (StructuredSelection) event.getSelection();
          // An empty table selection clears both this page's and the wizard's project and shows an
          // error instead.
          if (selection.isEmpty()) {
            selected = null;
            setErrorMessage("Must select a project to continue");
          } else {
            selected = (IMuleProject) selection.getFirstElement();
            setErrorMessage(null);
          }
          MuleProjectExportWizard wizard = (MuleProjectExportWizard) getWizard();
          wizard.setSelectedProject(selected);
          wizard.getContainer().updateButtons();
        }
      });
      projectsTable.setSelection(new StructuredSelection(selected));

      GridLayoutFactory.fillDefaults().applyTo(projectsTable.getTable());
      GridDataFactory.fillDefaults().grab(true, false).applyTo(projectsTable.getTable());
    }

    @Override
    public boolean isPageComplete() {
      // Complete exactly when a project is chosen; canFlipToNextPage uses the same test.
      if (selected != null) {
        return true;
      }
      return false;
    }

    @Override
    public boolean canFlipToNextPage() {
      return isPageComplete();
    }

    @Override
    public IWizardPage getNextPage() {
      // The export page is never added with addPage, so it is built here for the current project
      // and handed the wizard explicitly so it can reach the container.
      if (selected != null) {
        MuleProjectExportWizard wizard = (MuleProjectExportWizard) getWizard();
        MuleProjectExportPage nextPage = wizard.getMainPage();
        nextPage.setWizard(wizard);
        return nextPage;
      }
      return super.getNextPage();
    }

    public String getExportTitle() {
      return EXPORT_TITLE;
    }
  }

}
