/*
 * Finds the message flow files of a Mule project, loads each into a MuleConfiguration and walks
 * them with a visitor. getConfigurationResources picks files from the project's message flows
 * folder, and getResourceToConfigMap loads each of them. process then hands every loaded
 * configuration to a fresh MuleConfigurationProcessor bound to the caller's visitor. Each call
 * reads the files again, because nothing is cached between calls.
 */
package org.mule.tooling.core.impl.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleConfigurationManager;
import org.mule.tooling.core.model.IMuleConfigurationVisitor;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Allows retrieval of your Mule configurations, while also providing abstractions
 * to help query them.  There are utilities for iterating entries, etc.
 * 
 */
public class MuleConfigurationManager implements IMuleConfigurationManager {

	private IMuleProject muleProject;
	
	public MuleConfigurationManager(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}
	
	@Override
	public List<IFile> getConfigurationResources() throws CoreException {
		IFolder appsFolder = getMuleProject().getMessageFlowsFolder();
		// members() lists only direct children, so flow files in subfolders are not picked up; if
		// the folder does not exist, this throws CoreException.
		IResource[] allMembers = appsFolder.members();
		List<IFile> matches = new ArrayList<IFile>();
		for (IResource member : allMembers) {
			if (MuleResourceUtils.isMessageFlow(member)) { 
				matches.add((IFile) member);
			}
		}
		return matches;
	}

	@Override
	public Map<IFile, MuleConfiguration> getResourceToConfigMap()
			throws CoreException {

		List<IFile> configResources = getConfigurationResources();
		Map<IFile, MuleConfiguration> result = new HashMap<IFile, MuleConfiguration>();
		
		for (IFile res : configResources) {
			// A load failure propagates out of this method, so a single bad file stops the whole
			// map from being built.
			MuleConfiguration config = MuleResourceUtils.loadMuleConfiguration(res);
			result.put(res, config);
		}
		
		return result;
	}
	
	@Override
	public void process(IMuleConfigurationVisitor visitor) throws CoreException {
		Map<IFile,MuleConfiguration> resourceToConfig = getResourceToConfigMap();
		// HashMap iteration gives no fixed file order, so visitors must not depend on the order in
		// which configurations arrive.
		for (IFile file : resourceToConfig.keySet()) {
			MuleConfiguration config = resourceToConfig.get(file);
			MuleConfigurationProcessor processor = new MuleConfigurationProcessor(file, config, visitor);
			processor.process();
		}
	}
	
	protected IMuleProject getMuleProject() {
		return muleProject;
	}

	protected void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	
}
