/*
 * Fetches every application visible to the active user and stores their domain names, sorted, as
 * the job result.
 */
package org.mule.tooling.ion.popup.actions;

import com.garletia.ch.rest.model.Application;
import com.garletia.cloudhub.client.CloudHubConnectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.ion.CloudHubObjectFactory;
import org.mule.tooling.ion.CloudHubSettings;

public class GetAvailableDomains extends CloudhubJob<List<String>> {

	private CloudHubSettings cloudHubSettings;

	public GetAvailableDomains(CloudHubSettings cloudHubSettings) {
		super("Get Available Domains");
		this.cloudHubSettings = cloudHubSettings;
	}

    @Override
	protected void callApi(final IProgressMonitor monitor) {
    	CloudHubConnectionImpl service = CloudHubObjectFactory.createConnection(cloudHubSettings);
    	// Names sort in natural String order, so uppercase comes before lowercase: "Zeta" precedes
    	// "alpha".
    	Collection<Application> listApplications = service.retrieveApplications();
    	List<String> domains = new ArrayList<String>();
    	for(Application application : listApplications){
    		domains.add(application.getDomain());
    	}
    	Collections.sort(domains);
    	// An account without applications yields an empty list, not null.
    	setResultData(domains);
    }

}
