/*
 * Single-page wizard. On finish it runs DataWeaveMigrationJob under its own progress monitor and
 * then reports the outcome. A produced script triggers a refresh and marks the editor dirty, with
 * a warning if messages exist. A failed migration shows its first message in an error dialog.
 */
package org.mule.tooling.dm2dfl.migrator.action;

import com.garletia.mule.messageflow.decorator.DataMapperComponentDecorator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dm.migrator.MigrationMessage;
import org.mule.tooling.dm2dfl.migrator.MigrationResult;
import org.mule.tooling.messageflow.events.RefreshRequestedEvent;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class DataWeaveMigrationWizard extends Wizard {

    private DataWeaveMigrationWizardFirstStep firstStep;
    private IMuleProject muleProject;
    private DataMapperComponentDecorator dataMapper;
    private MuleConfiguration muleConfiguration;

    public DataWeaveMigrationWizard(IMuleProject muleProject, DataMapperComponentDecorator dataMapper, MuleConfiguration muleConfigurationBuilder) {
        this.muleProject = muleProject;
        this.dataMapper = dataMapper;
        this.muleConfiguration = muleConfigurationBuilder;
        // Without this, the container shows no progress area for the monitor that the job reports
        // to.
        setNeedsProgressMonitor(true);
    }


    public void addPages() {
        firstStep = new DataWeaveMigrationWizardFirstStep();
        addPage(firstStep);
    }

    @Override
    public boolean performFinish() {
        DataWeaveMigrationJob migrationJob = new DataWeaveMigrationJob(muleProject, dataMapper, muleConfiguration);
        try {
            // Runs the job on the calling UI thread (fork false) and allows it to be cancelled
            // (cancelable true).
            getContainer().run(false,true,migrationJob);
            MigrationResult result = migrationJob.getMigrationResult();
            // The editor is marked modified so the user is prompted to save the inserted node.
            if (result.getResult().isPresent()) {
                MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent());
                MessageFlowUtils.getMultiPageMessageFlowEditor().markAsModified();
                if ( !result.getMessages().isEmpty() ) {
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Migration with warnings", "The DataWeave script was generated but with some warnings.");
                }
            } else if (!result.getMessages().isEmpty()) {
                // Only the first message is shown, cast to MigrationMessage to read its text.
                String message = ((MigrationMessage) result.getMessages().get(0)).getMessage();
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Unable to migrate your mapping", message);
            }

        } catch (InvocationTargetException e) {
            // Failures are only printed, and the method still returns true.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Always true, so the dialog closes whether migration succeeded or not.
        return true;
    }
}
