/*
 * Groups the versions of one external module under its group and artifact, mapping each known
 * version to its description. The id is expected as group:artifact:version. The constructor
 * records the first module's version as selected, and addAvailableVersion adds more. setVersion
 * picks a known version or, for an unknown one, stores it as a custom version.
 */
package org.mule.tooling.ui.properties.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class ModulesByGA {

	private String groupid;
	private String artifactid;
	private String selectedVersion;
	private String customVersion = null;
	private String name;
	
	private ExternalContributionMuleModule originalModule;
	
	private HashMap<String, String> versionsToDescriptionMap;
	
	public ModulesByGA(ExternalContributionMuleModule externalContribution) {
		String id = externalContribution.getId();
		versionsToDescriptionMap = new HashMap<String, String>();
		name = externalContribution.getName();
		groupid = id.split(":")[0];
		artifactid = id.split(":")[1];
		selectedVersion = getVersion(externalContribution);
		originalModule = externalContribution;
		
		
		versionsToDescriptionMap.put(selectedVersion, externalContribution.getDescription());
	}

	private String getVersion(ExternalContributionMuleModule externalContribution) {
		return externalContribution.getId().split(":")[2];
	}


	public String getVersion() {
		// A selected version wins; after setVersion with an unknown value, selectedVersion is null
		// and the custom version is returned.
		return selectedVersion == null ? customVersion : selectedVersion;
	}


	public String[] getAvailableversions() {
		Set<String> newAvailableVersions = new HashSet<String>();
		newAvailableVersions.addAll(versionsToDescriptionMap.keySet());
		if(customVersion != null)
			newAvailableVersions.add(customVersion);
		
		// The array comes from a HashSet, so its order is unspecified, and a custom version stays
		// listed even after a known version is selected again.
		String[] array = newAvailableVersions.toArray(new String[0]);
		return array; 
	}


	public String getId() {
		return groupid+":"+artifactid; 
	}


	public String getName() {
		
		return name;
	}


	public void setVersion(String version) {
		if(versionsToDescriptionMap.containsKey(version)){
			selectedVersion = version;
		}else{
			selectedVersion = null;
			customVersion = version;
		}
	}


	public String getDescription() {
		return versionsToDescriptionMap.getOrDefault(selectedVersion, "");
	}


	public void addAvailableVersion(ExternalContributionMuleModule e) {
		// A repeated version replaces the earlier description.
		versionsToDescriptionMap.put(e.getId().split(":")[2], e.getDescription());

		
	}

	public ExternalContributionMuleModule getOriginalModule(){
		return originalModule;
	}
}
