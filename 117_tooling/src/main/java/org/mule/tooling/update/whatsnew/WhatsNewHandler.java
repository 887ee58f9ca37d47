/*
 * Eclipse command handler that shows an update wizard with the release notes and migration steps
 * between a previous and a current version. The no-argument constructor reads both versions from
 * the plugin's preference store and takes the plugin's release notes provider and the shared
 * migration manager. The other constructor accepts all four values directly. execute asks the
 * provider for notes, and only when some exist it schedules work on the UI thread. That work
 * resolves the migration steps, builds the dialog and queues it through PopUpManager.
 */
package org.mule.tooling.update.whatsnew;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.util.OpenWindowRequest;
import org.mule.tooling.ui.widgets.util.PopUpManager;
import org.mule.tooling.ui.widgets.util.WindowPriority;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.MigrationStrategyManager;
import org.mule.tooling.update.whatsnew.wizard.StudioUpdateWizardDialog;
import org.osgi.framework.Version;

public class WhatsNewHandler extends AbstractHandler {


    private final ReleaseNotesProvider releaseNotesProvider;
    private final Version fromVersion;
    private final Version toVersion;
    private final MigrationStrategyManager migrationStrategyManager;

    /**
     * The versions are read once here, so a handler instance keeps this range even if the stored
     * versions change later.
     */
    public WhatsNewHandler() {

        MuleUpdatePlugin muleUpdatePlugin = MuleUpdatePlugin.getDefault();
        this.releaseNotesProvider = MuleUpdatePlugin.getReleaseNotesProvider();
        this.migrationStrategyManager = MigrationStrategyManager.getInstance();
        this.fromVersion = MuleUpdatePlugin.getPreviousStoredVersion(muleUpdatePlugin.getPreferenceStore());
        this.toVersion = MuleUpdatePlugin.getCurrentStoredVersion(muleUpdatePlugin.getPreferenceStore());
    }

    public WhatsNewHandler(Version from, Version to, ReleaseNotesProvider releaseNotesProvider, MigrationStrategyManager migrationStrategyManager) {
        this.fromVersion = from;
        this.toVersion = to;
        this.releaseNotesProvider = releaseNotesProvider;
        this.migrationStrategyManager = migrationStrategyManager;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<ReleaseNotesItem> releaseNotes = releaseNotesProvider.getReleaseNotes(fromVersion, toVersion);

        // With no notes in range nothing is shown, and migration steps are not resolved either.
        if (!releaseNotes.isEmpty()) {
            showReleaseNotes(releaseNotes);
        }
        // The dialog is created later on the UI thread, so execute returns before it appears.
        return null;
    }

    void showReleaseNotes(final List<ReleaseNotesItem> releaseNotes) {
        // Display.getCurrent is null off the UI thread, and in that case the default display is
        // used.
        final Display display = Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent();
        // asyncExec queues the runnable on the UI thread, where SWT requires the dialog to be
        // created and the active shell to be read.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {

                List<MigrationStep> migrationSteps = migrationStrategyManager.resolveMigrationStepsFor(fromVersion, toVersion);
                // The active shell is taken at the moment the runnable runs, not when execute was
                // called.
                StudioUpdateWizardDialog studioUpdateWizardDialog = StudioUpdateWizardDialog.createDialog(display.getActiveShell(), releaseNotes, migrationSteps);

                // The dialog is handed to PopUpManager instead of being opened directly, with top
                // priority, a wait of 0 and a delay of 400 before the next pop-up.
                PopUpManager.getInstance()
                        .openWindow(new OpenWindowRequest.OpenWindowRequestBuilder().setWindow(studioUpdateWizardDialog)
                                .setPriority(WindowPriority.TOP)
                                .setWaitForNextPopUp(0)
                                .setDelayUntilShowNextPopUp(400)
                                .build());
            }
        });
    }
}
