/*
 * Project lifecycle step that runs when the project qualifies for a gateway domain. It first
 * creates the gateway domain project on the application's server if that server has none. It then
 * sets the application's domain to the server's default domain name.
 */
package org.mule.tooling.ui.contribution.apigateway.handlers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.ui.contribution.apigateway.utils.GatewayProjectsUtils;

public class CreateGatewayDomainAction implements ProjectLifecycleAction {
  @Override
  public void execute(IMuleProject muleProject, IProgressMonitor monitor) {
    IProject project = muleProject.getJavaProject().getProject();
    GatewayProjectsUtils instance = GatewayProjectsUtils.INSTANCE;
    // Uses the one-argument check, unlike the handler, which passes false as a second argument.
    if (instance.canBeAssociatedToAGatewayDomain(project)) {

      // Declared final so the anonymous Runnable below can capture it.
      final IMuleApplicationProject muleApp =
              (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
        if (!instance.existsGatewayDomainProject(muleApp.getServerDefinition())) {
            instance.createDefaultGatewayDomainProjectFor(project);
        }
        // setDomain runs on the SWT display thread, and syncExec blocks this action until it
        // finishes. A CoreException is logged rather than passed back to the caller.
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            try {
              instance.setDomain(muleApp, muleApp.getServerDefinition().getDefaultDomainDefinition().getName());
            } catch (CoreException e) {
              MuleCorePlugin.logError("Could not associate the API Gateway domain to " + muleApp.getName(), e);
            }
          }
      });
    }
  }
}
