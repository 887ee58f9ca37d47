package org.mule.tooling.ui.wizards.newproject;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * New domain wizard. A wizard for creating new Mule Domain projects in the workspace.
 */
public class MuleNewDomainWizard extends MuleNewProjectWizard {

    @Override
    protected String getTitle() {
        return "New Mule Domain";
    }

    @Override
    protected IMuleNewProjectPage createNewMuleProjectPage() {
        try {
            return new MuleNewDomainPage();
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was an error loading the extensions for the New Mule Project wizard", e);
            throw new RuntimeException(e);
        }
    }

}
