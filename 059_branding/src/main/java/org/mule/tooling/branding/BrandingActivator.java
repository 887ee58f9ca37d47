/*
 * Plugin activator that, once started, removes one theme preference page nested under Workbench >
 * Views from the workbench Preferences dialog.
 */
package org.mule.tooling.branding;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class BrandingActivator extends AbstractUIPlugin
{
    @Override
    public void start(BundleContext context) throws Exception
    {
        // The base plugin must finish starting before the workbench and its preference manager are
        // used.
        super.start(context);
        disableUnwantedPreferencesPage();
    }

    private void disableUnwantedPreferencesPage()
    {
        PreferenceManager preferenceManager = getWorkbench().getPreferenceManager();
        // The slash-separated path lists node ids from top-level category to page; a missing node
        // is not removed.
        preferenceManager.remove("org.eclipse.ui.preferencePages.Workbench/org.eclipse.ui.preferencePages.Views/net.jeeeyul.eclipse.themes.preference.internal.JTPreferencePage");
    }
}
