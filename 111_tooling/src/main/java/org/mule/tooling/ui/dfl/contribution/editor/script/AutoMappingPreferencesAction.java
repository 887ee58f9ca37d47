/*
 * Toolbar action that opens the workbench preferences dialog showing only the DataWeave
 * auto-mapping page, or logs an error if no dialog is created.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.action.DisposableAction;

public class AutoMappingPreferencesAction extends DisposableAction
{
    public AutoMappingPreferencesAction()
    {
        super("Open Auto-Mapping preferences", MuleImages.DESC_SETTINGS);
    }

    @Override
    public void run()
    {
        final String pageId = "org.mule.tooling.dfl.DFL.automapping";
        // The page id also serves as the only filter entry, so the dialog's tree lists just that
        // page.
        final PreferenceDialog preferencePage = PreferencesUtil.createPreferenceDialogOn(Display.getCurrent().getActiveShell(), pageId, new String[] {pageId}, null);
        if (preferencePage != null)
        {
            preferencePage.open();
        }
        else
        {
            // The id is wrapped in the exception so the log entry names the missing page.
            MuleCorePlugin.logError("Could not find DataWeave Auto-Mapping preferences page", new IllegalArgumentException(pageId));
        }
    }
}
