/*
 * Library dialog whose navigation hook sends plugin URLs through StudioUrlParser and executes
 * valid ones instead of loading them, the same way StudioBrowser does.
 */
package org.mule.tooling.templatesrepo.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.templatesrepo.exceptions.MissingParameterException;
import org.mule.tooling.templatesrepo.exceptions.NoStudioUrlRegisteredException;
import org.mule.tooling.templatesrepo.urls.StudioUrl;
import org.mule.tooling.templatesrepo.urls.StudioUrlProviderManager;

public class TemplateLibraryDialog extends LibraryDialog {
	
	protected boolean openInExternalBrowser = false; 

	public TemplateLibraryDialog(Shell parentShell, String studioInfo, String url) {
		super(parentShell, studioInfo, url);
	}

	/**
	 * Unknown actions and missing parameters cancel navigation, log the error and show a dialog
	 * over the browser's shell; an IllegalArgumentException from parsing is ignored, so ordinary
	 * pages load.
	 */
	@Override
	protected void handleUrl(LocationEvent event)
    {
        try
        {
            String newUrl = event.location;
            StudioUrl studioUrl = StudioUrlProviderManager.getInstance().getStudioUrlParser().parseUrl(newUrl);
            if (studioUrl.isValidStudioUrl())
            {
                // Cancel first so the dialog stays on the current page while the action runs.
                event.doit = false;
                studioUrl.execute();
            }
        }
        catch (NoStudioUrlRegisteredException e)
        {
            // Failures also cancel navigation, so the plugin URL is never loaded as a page.
            event.doit = false;
            Activator.logError("Error while executing URL in Templates Repository", e);
            MessageDialog.openError(getBrowser().getComposite().getShell(), "Error while trying to execute action", "There was an error while executing the URL");
        }
        catch (MissingParameterException e)
        {
            event.doit = false;
            Activator.logError("Error while executing URL in Templates Repository", e);
            MessageDialog.openError(getBrowser().getComposite().getShell(), "Error while trying to execute action", "There was an error while executing the URL");
        }
        catch (IllegalArgumentException e)
        {
        }
    }

}
