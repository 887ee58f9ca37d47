/*
 * Reads the user's account and stores its environment names, sorted, as the job result, with an
 * empty string placed first.
 */
package org.mule.tooling.ion.popup.actions;

import com.garletia.ch.rest.model.Account;
import com.garletia.ch.rest.model.Environment;
import com.garletia.cloudhub.client.CloudHubConnectionI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.ion.CloudHubObjectFactory;
import org.mule.tooling.ion.CloudHubSettings;

public class GetAvailableEnvironments extends CloudhubJob<List<String>> {

	private CloudHubSettings cloudHubSettings;

	/**
	 * The first argument is used only as the job name.
	 */
	public GetAvailableEnvironments(String getAvailableEnvironments, CloudHubSettings cloudHubSettings) {
		super(getAvailableEnvironments);
		this.cloudHubSettings = cloudHubSettings;
	}

	protected void callApi(final IProgressMonitor monitor) {
		CloudHubConnectionI service = CloudHubObjectFactory.createConnection(cloudHubSettings);
		Account account = service.retrieveAccount();
		String activeEnvironmentId = account.getActiveEnvironment();
		List<Environment> environments = account.getEnvironments();
		final String[] activeEnvironment = new String[1];
		List<String> environmentNames = new ArrayList<String>();
		// Every environment adds one entry, so duplicate names stay in the list.
		for (Environment enviroment : environments) {
			if (enviroment.getId().equals(activeEnvironmentId)) {
				activeEnvironment[0] = enviroment.getName();
			}
			environmentNames.add(enviroment.getName());
		}
		
		// Sorting happens before the blank is inserted, so it stays at index 0: ["Prod", "Dev"]
		// becomes ["", "Dev", "Prod"].
		Collections.sort(environmentNames);
		environmentNames.add(0, "");

		setResultData(environmentNames);
	}

}
