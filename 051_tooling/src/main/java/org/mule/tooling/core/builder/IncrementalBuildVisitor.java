/*
 * Applies the full-build rules to a resource delta tree: message flow files found in the delta are
 * transformed again, and any delta on the Mule apps folder recopies the deployment files into
 * .mule/apps.
 */
package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.deployer.DeploymentSupport;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Visitor in charge of Incremental build
 * 
 */
public class IncrementalBuildVisitor implements IResourceDeltaVisitor {		
	
	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		if (MuleResourceUtils.isMessageFlow(delta.getResource())) {
			IFile resource = (IFile) delta.getResource();
			TransformerUtils.transformFlowFile(resource);
		} else if (MuleResourceUtils.isMuleAppsFolder(delta.getResource())) {
			// The delta kind is not checked, and the whole apps folder and application artifacts
			// are recopied whatever file changed; returning false stops the visit below this
			// folder.
			DeploymentSupport deployer = new DeploymentSupport();
			IMuleProject muleProject = MuleRuntime.create(delta.getResource().getProject());
			deployer.initialize(muleProject, false);
			deployer.copyApplicationFiles();
			deployer.copyConfigFilesAndDirectories();
			return false;
		}
		return true;
	}
	
}
