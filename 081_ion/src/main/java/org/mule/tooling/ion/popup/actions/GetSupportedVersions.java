/*
 * Asks the service for its supported runtime versions and stores that list unchanged as the job
 * result.
 */
package org.mule.tooling.ion.popup.actions;

import com.garletia.cloudhub.client.CloudHubConnectionI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.ion.CloudHubObjectFactory;
import org.mule.tooling.ion.CloudHubSettings;

public class GetSupportedVersions extends CloudhubJob<List<String>> {

	private CloudHubSettings settings;

	public GetSupportedVersions(String name, CloudHubSettings exportPage) {
		super(name);
		this.settings = exportPage;
	}

	/**
	 * Matches when the family's toString equals the job name, so callers can find, cancel or join
	 * these jobs by that name; a null family never matches.
	 */
	public boolean belongsTo(Object family) {
		if( family!= null ){
			return getName().equals(family.toString());
		}
		return false;
	}

	protected void callApi(final IProgressMonitor monitor) {
		CloudHubConnectionI service = CloudHubObjectFactory.createConnection(settings);
		setResultData(service.getSupportedMuleVersions());
	}
}
