/*
 * Opens the workbench preference dialog on the palette preference page, locked to the runtime of
 * the project in the current design context. The dialog is created first. Its selected page is
 * then given the project's server definition, and only after that is the dialog opened, so the
 * lock is in place before the page is shown.
 */
package org.mule.tooling.ui.palette.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.palette.preferences.PalettePreferencePage;

public class CustomisePaletteForProjectAction extends Action {

    private static final String CONFIGURE_THE_SELECTED_CONNECTOR = "Global Palette Settings";

    public CustomisePaletteForProjectAction() {
        super();
        this.setToolTipText(CONFIGURE_THE_SELECTED_CONNECTOR);
        this.setText(CONFIGURE_THE_SELECTED_CONNECTOR);
    }

    @Override
    public void run() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final String PALETTE_PRESETS_ID = "org.mule.tooling.messageflow.palette.ui.PalettePreferencePage";
        PreferenceDialog palettePresetsPreferenceDialog = PreferencesUtil.createPreferenceDialogOn(shell, PALETTE_PRESETS_ID, null, null);
        // With blocking on, open() and therefore run() return only once the user closes the
        // dialog.
        palettePresetsPreferenceDialog.setBlockOnOpen(true);

        // The cast requires the page registered under this id to be a PalettePreferencePage; any
        // other page type raises ClassCastException here.
        PalettePreferencePage selectedPage = (PalettePreferencePage) palettePresetsPreferenceDialog.getSelectedPage();
        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        // This has to run before open(), because a blocking dialog hands control back only after
        // it closes.
        selectedPage.lockRuntimeVersion(muleProject.getServerDefinition());

        palettePresetsPreferenceDialog.open();
    }

}
