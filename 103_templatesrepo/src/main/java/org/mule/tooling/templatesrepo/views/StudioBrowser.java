/*
 * Builds an embedded browser in a given composite and sends each navigation through
 * StudioUrlParser. URLs aimed at the plugin are executed instead of loaded. Unknown actions or
 * missing parameters are logged and shown in an error dialog, and every other URL loads normally.
 * setUrl adds a progress listener that shows a loading panel while a page is in progress.
 */
package org.mule.tooling.templatesrepo.views;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.templatesrepo.Activator;
import org.mule.tooling.templatesrepo.exceptions.MissingParameterException;
import org.mule.tooling.templatesrepo.exceptions.NoStudioUrlRegisteredException;
import org.mule.tooling.templatesrepo.urls.StudioUrl;
import org.mule.tooling.templatesrepo.urls.StudioUrlProviderManager;
import org.mule.tooling.ui.widgets.opal.InfiniteProgressPanel;

public class StudioBrowser {
	private static final String LOADING_LIBRARY_MESSAGE = "Loading Library...";
	protected IBrowser browser;
	protected boolean openInExternalBrowser = false; 

	public StudioBrowser(Composite parent) {
		this.browser = createBrowser(parent);
	}
	
	public void setUrl(String url) {
		// The listener keeps its own panel: the first changed event creates and starts it, and
		// completed stops it and clears the field so the next load starts a fresh one.
		this.browser.addProgressListener(new ProgressListener() {
	
			private InfiniteProgressPanel progressPanel;
			
			@Override
			public void completed(ProgressEvent event) {
				if (progressPanel != null) {
					progressPanel.stop();
					progressPanel = null;
				}
			}

			@Override
			public void changed(ProgressEvent event) {
				if (progressPanel == null) {
					progressPanel = InfiniteProgressPanel.getInfiniteProgressPanelFor(browser.getComposite().getShell());
					progressPanel.setText(LOADING_LIBRARY_MESSAGE);
					progressPanel.setLineLengthScale(.25f);					
					progressPanel.start();					
				}
			}
		});
	}

	/**
	 * Replaces the parent's layout with a two-column grid; the browser spans both columns and
	 * fills the space.
	 */
	protected IBrowser createBrowser(final Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		parent.setLayout(gridLayout);

		IBrowser browser = BrowserProxy.createBrowser(parent);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		browser.getComposite().setLayoutData(data);

		browser.addLocationListener(new LocationAdapter() {

			@Override
			public void changing(LocationEvent event) {
				handleUrl(event);
			}

		});

		browser.addCloseWindowListener(new CloseWindowListener() {
			@Override
			public void close(WindowEvent event) {
				// A window close from the page closes the whole shell that contains the parent.
				parent.getShell().close();
			}
		});

		return browser;
	}

	/**
	 * A missing os.name falls back to "", which gives false.
	 */
	protected boolean isWindows() {
		String osName = System.getProperty("os.name", "");
		return osName.startsWith("Windows");
	}

    protected void handleUrl(LocationEvent event)
    {
        try
        {
            String newUrl = event.location;
            // Throws IllegalArgumentException for a malformed URL or an empty path; the last catch
            // ignores it, so navigation goes ahead.
            StudioUrl studioUrl = StudioUrlProviderManager.getInstance().getStudioUrlParser().parseUrl(newUrl);
            if (studioUrl.isValidStudioUrl())
            {
                // Cancelling before execute keeps the browser on the current page while the action
                // runs.
                event.doit = false;
                studioUrl.execute();
            }
        }
        catch (NoStudioUrlRegisteredException e)
        {
            // Navigation is cancelled on failure too, so the plugin URL is never loaded as a page.
            event.doit = false;
            Activator.logError("Error while executing URL in Templates Repository", e);
            MessageDialog.openError(this.browser.getComposite().getShell(), "Error while trying to execute action", "There was an error while executing the URL");
        }
        catch (MissingParameterException e)
        {
            event.doit = false;
            Activator.logError("Error while executing URL in Templates Repository", e);
            MessageDialog.openError(this.browser.getComposite().getShell(), "Error while trying to execute action", "There was an error while executing the URL");
        }
        catch (IllegalArgumentException e)
        {
        }
    }

}
