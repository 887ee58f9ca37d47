/*
 * Opens the publish-to-Exchange wizard for a Mule project, but only once
 * CheckSnapshotDependencies.checkSnapshots accepts the project, and reports success either way.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.model.ExchangeProjectAttributes;
import org.mule.tooling.maven.ui.wizards.PublishToExchangeWizard;

public class PublishToExchangeAction extends MavenProjectLifecycleAction
{
    public static PublishToExchangeAction get()
    {
        return new PublishToExchangeAction();
    }

    @Override
    protected boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor)
    {
        return publishToExchange(muleProject);
    }

    private boolean publishToExchange(IMuleProject muleProject)
    {
        if (CheckSnapshotDependencies.checkSnapshots(muleProject))
        {
            MavenMuleProjectDecorator muleMavenProject = MavenMuleProjectDecorator.decorate(muleProject);
            ExchangeProjectAttributes backupProject = new ExchangeProjectAttributes(muleMavenProject);
            // The wizard receives the Maven-decorated project and an ExchangeProjectAttributes
            // built from it, which is passed as a backup.
            PublishToExchangeWizard publishToExchangeWizard = new PublishToExchangeWizard(muleMavenProject, backupProject);
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    publishToExchangeWizard)
            {
                // Pushes data to the wizard's second page before the default Next handling moves
                // to that page.
                @Override
                protected void nextPressed()
                {
                    publishToExchangeWizard.setDataToPageTwo();
                    super.nextPressed();
                }
            };
            dialog.open();
        }

        // Returns true whether the snapshot check passed or not, and whatever the dialog's
        // outcome.
        return true;
    }
}
