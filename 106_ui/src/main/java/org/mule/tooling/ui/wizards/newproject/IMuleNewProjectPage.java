/*
 * Defines what the wizard's Mule page gives to project creation: the chosen kind, name, location,
 * runtime and API dependencies. It also has hooks to build the Mule project on a Java project and
 * to run the page's own finish work.
 */
package org.mule.tooling.ui.wizards.newproject;

import java.net.URI;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartStatusListener;

public interface IMuleNewProjectPage extends IWizardPage, WizardPagePartStatusListener {

    MuleProjectKind<?> getProjectKind();

    String getProjectName();

    URI getProjectLocation();

    String getSelectedRuntimeId();

    IMuleProject createMuleProject(IJavaProject javaProject, IProgressMonitor monitor) throws CoreException;

    void performFinish(IProgressMonitor monitor, IMuleProject muleProject);

    IServerDefinition getSelectedServer();

    /**
     * A non-empty set makes CreateNewMuleProjectRunnable wait for API scaffolding before opening a
     * configuration editor.
     */
    Set<IDependency> getApiDependencies();
}
