/*
 * Decides whether minMuleVersion in mule-artifact.json should be updated, using a stored
 * preference that holds an ActionDialogState name. A stored PROMPT asks the user with a yes/no
 * dialog. Any other value answers without asking: ALWAYS means yes, and anything else, including
 * an empty or unknown value, means no.
 */
package org.mule.tooling.ui.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage;

public class RuntimeUpdateDialogUtils {
    private RuntimeUpdateDialogUtils() {
    }

    /**
     * shows a dialog to ask for confirmation on runtime version update
     * 
     * @return the result of the dialog
     */
    public static boolean showUpdateRuntimeDialog() {

        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        String preference = preferenceStore.getString("update_runtime_version_in_mule_artifact");
        boolean result;

        if (preference.equals(MuleStudioPreferencePage.ActionDialogState.PROMPT.name())) {
            MessageDialogWithToggle toggleDialog = MessageDialogWithToggle.openYesNoQuestion(
                    Display.getDefault().getActiveShell(),
                    "Confirm Runtime Version Update",
                    "You are about to update the 'minMuleVersion' field in mule-artifact.json to match the selected runtime version.\n\nDo you want to proceed with this change?",
                    "Remember my decision",
                    false,
                    preferenceStore,
                    "update_runtime_version_in_mule_artifact");

            result = toggleDialog.getReturnCode() == IDialogConstants.YES_ID;
            // When "Remember my decision" is ticked, the stored value is overwritten with ALWAYS
            // or NEVER, so later calls skip the dialog. For example, answering No with the toggle
            // on stores NEVER.
            if (toggleDialog.getToggleState()) {
                String state = result ? MuleStudioPreferencePage.ActionDialogState.ALWAYS.name()
                        : MuleStudioPreferencePage.ActionDialogState.NEVER.name();
                preferenceStore.setValue("update_runtime_version_in_mule_artifact", state);
            }
        } else {
            result = preference.equals(MuleStudioPreferencePage.ActionDialogState.ALWAYS.name());
        }
        return result;
    }
}
