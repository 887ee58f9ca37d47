/*
 * New-file wizard that creates an empty Mule XML configuration file and opens it in an editor.
 * init resolves the project from the workbench selection, and addPages hands it to the general
 * page. performFinish reads the chosen project, file name and target folder back from that page.
 */
package org.mule.tooling.ui.wizards;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.UiUtils;

public class NewMuleConfigurationFileWizard extends Wizard implements INewWizard {

  private static final String TITLE = "New Mule Configuration File";
  private MuleConfigurationGeneralPage general;
  private IMuleProject muleProject;

  @Override
  public void addPages() {
    setWindowTitle(TITLE);
    super.addPages();
    general = new MuleConfigurationGeneralPage(muleProject);
    addPage(general);
  }

  /**
   * Finishes only when the page has a project. The creation event is tracked before the file is
   * written. I/O and core errors are shown in a dialog, and the method returns false.
   */
  @Override
  public boolean performFinish() {
    IMuleProject selectedMuleProject = general.getMuleProject();
    if (selectedMuleProject != null) {
      try {
        AnalyticsRecordsFactory.single(Events.MULE_CONFIGURATION_CREATED, selectedMuleProject).track();
        String configFilename = general.getMuleConfigurationFilename();
        IFolder targetFolder = general.getTargetFolder();
        CoreUtils.createEmptyXmlConfiguration(selectedMuleProject, configFilename);
        IFile configFile = targetFolder.getFile(configFilename);
        UiUtils.openEditorForFile(configFile);
        return true;
      } catch (IOException e) {
        MuleUIPlugin.openError(getShell(), e);
      } catch (CoreException e) {
        MuleUIPlugin.openError(getShell(), e);
      }
    }
    return false;
  }

  /**
   * The project resolved here is the one given to the general page in addPages; on failure the
   * error is shown and muleProject stays null.
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    try {
      muleProject = CoreUtils.getMuleProjectForSelection(selection);
    } catch (CoreException e) {
      MuleUIPlugin.openError(getShell(), e);
    }
  }

}
