/*
 * Creates a .gitignore in a Mule project when the wizard finishes, copying a classpath template,
 * but only while the "create_git_ignore" preference is set. The project arrives through the
 * @WizardContext field or the setter and must be set before performFinish runs; createControl adds
 * no widgets of its own.
 */
package org.mule.tooling.ui.project.extension;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class CreateGitignoreWizardPagePartExtension implements WizardPagePartExtension {
  private final static String GITIGNORE_FILENAME = ".gitignore";
  private final static String GITIGNORE_MAVEN_TEMPLATE = "gitignore-maven-template";

  @WizardContext
  private IMuleProject muleProject;

  @Override
  public Control createControl(Composite parent) {
    return parent;
  }

  @Override
  public void performFinish(IProgressMonitor monitor) {
    InputStream gitignoreResourceStream = null;
    // The 100 units are split 20/50/30 across the three steps below.
    monitor.beginTask("Creating .gitignore file for Studio project", 100);
    try {
      if (MuleUIPlugin.getDefault().getPreferenceStore().getBoolean("create_git_ignore")) {
        IFile file = muleProject.getFile(GITIGNORE_FILENAME);
        gitignoreResourceStream = getClass().getClassLoader().getResourceAsStream(GITIGNORE_MAVEN_TEMPLATE);
        monitor.worked(20);
        // With force false, an existing .gitignore makes create throw a CoreException, which is
        // logged below instead of failing the wizard.
        file.create(gitignoreResourceStream, false, monitor);
        monitor.worked(50);
        file.setDerived(false, SubMonitor.convert(monitor, 30));
      }
    } catch (CoreException e) {
      MuleUIPlugin.getDefault().logError("Could not create default gitignore file for the project", e);
      return;
    } finally {
      monitor.done();
      // closeQuietly tolerates the null stream left when the preference is off.
      IOUtils.closeQuietly(gitignoreResourceStream);
    }
  }

  public void setMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  @Override
  public void initializeDefaults() {

  }
}
