/*
 * Checks in the background whether the CloudHub domain entered on the export page can be used, and
 * stores the outcome as an UpdateIcon result. With valid settings, it posts a loading icon on the
 * UI thread. It then asks the connection whether the domain is available. If not, it tries
 * connecting with that domain to see whether the domain is owned. Invalid settings give a warning
 * with the setting errors and a cancel status.
 */
package org.mule.tooling.ion.popup.actions;

import com.garletia.cloudhub.client.CloudHubConnectionI;
import com.garletia.cloudhub.client.CloudHubException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ion.CloudHubObjectFactory;
import org.mule.tooling.ion.CloudHubSettings;
import org.mule.tooling.ion.wizards.CloudhubExportPage;

public class VerifyDomainAvailability extends CloudhubJob<UpdateIcon> {

	private final CloudHubSettings settings;
	private final CloudhubExportPage exportPage;

	public VerifyDomainAvailability(String verifyDomain,
			CloudhubExportPage ionExportPage) {
		super(verifyDomain);
		this.settings = ionExportPage.getCloudHubSettings();
		this.exportPage = ionExportPage;
	}

	/**
	 * Jobs are grouped by name: a family matches only when its string form equals the verifyDomain
	 * name given to the constructor, and null never matches.
	 */
	public boolean belongsTo(Object family) {
		if (family != null) {
			return getName().equals(family.toString());
		} else {
			return false;
		}
	}

	public static enum DomainState {
		NOT_AVAILABLE, AVAILABLE, OWNED
	};

	private boolean isOwnedDomain(CloudHubConnectionI service,
			String selectedDomain) {
		// Ownership is inferred from a successful connectWithDomain on the same connection, and
		// any CloudHubException counts as not owned.
		boolean owner = true;
		try {
			service.connectWithDomain(selectedDomain);
		} catch (CloudHubException e) {
			owner = false;
		}
		return owner;
	}

	private void updateIcon(final Image image, final String tooltip,
			final boolean domainOkay) {
		// Short form with showErrorOnTop set to false, used for the loading icon.
		updateIcon(image, tooltip, domainOkay, false);
	}

	private void updateIcon(final Image image, final String tooltip,
			final boolean domainOkay, final boolean showErrorOnTop) {

		// The wizard may have been closed while verifying the domain name,
		// so a failure to update the page is only logged.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					exportPage.updateDomainAvailIcon(image, tooltip,
							domainOkay, showErrorOnTop);
				} catch (Exception e) {
					MuleCorePlugin
							.logInfo("Failed to update icon. Most common reason is that the deploy to CloudHub page was closed.");
				}
			}
		});
	}

	@Override
	protected void setResultOnException() {
		setResultData(new UpdateIcon(CloudhubExportPage.redCrossImg, "Wrong domain name. Min 3 characters. Max 40 characters.\nOnly letters, numbers or dashes. Can't start or end with dash", false, true, false));
	}

	@Override
	protected void callApi(IProgressMonitor monitor) {
		if (this.settings.isValid()) {
			// Posted asynchronously, so the page can show the loading state while this thread goes
			// on with the remote calls.
			this.updateIcon(CloudhubExportPage.loadingImg, "Loading...", false);
			CloudHubConnectionI service = CloudHubObjectFactory.createConnection(settings);
			
			String selectedDomain = settings.getDomain();
			boolean isDomainAvailable = service.isDomainAvailable(selectedDomain);

			// The ownership probe runs only for a domain that is not free, and a domain that is
			// neither free nor connectable gets the red cross.
			if (isDomainAvailable) {
				setResultData(new UpdateIcon(CloudhubExportPage.greenCheckImg,
							"The selected domain is available", true, false, false));
			} else if (isOwnedDomain(service, selectedDomain)) {
				setResultData(new UpdateIcon(CloudhubExportPage.greenCheckImg,
						"The selected domain is yours", true, false, true));
			} else {
				setResultData(new UpdateIcon(CloudhubExportPage.redCrossImg, "The selected domain is not available", false, true, false));
			}
		} else {
			setResultData(new UpdateIcon(CloudhubExportPage.warningImg,
					"Please correct the following errors:\n" + this.settings.getSettingErrorsString(), false, false, false));
			// No remote call is made for invalid settings, so the warning result is paired with a
			// cancel status.
			this.setStatus(Status.CANCEL_STATUS);
		}
	}
}
