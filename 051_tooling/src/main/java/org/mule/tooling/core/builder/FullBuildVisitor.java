/*
 * Drives a full build: each message flow file is passed to TransformerUtils, and reaching the Mule
 * apps folder copies the project's application artifacts and apps-folder contents into the
 * .mule/apps deployment directory.
 */
package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.deployer.DeploymentSupport;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Visitor in charge of Full build
 * 
 */
public class FullBuildVisitor implements IResourceVisitor {

	@Override
	public boolean visit(IResource resource) throws CoreException {
		if (MuleResourceUtils.isMessageFlow(resource)) {
			IFile flowResource = (IFile) resource;
			TransformerUtils.transformFlowFile(flowResource);
		} else if (MuleResourceUtils.isMuleAppsFolder(resource)) {
			IMuleProject muleProject = MuleRuntime.create(resource.getProject());

			DeploymentSupport deployer = new DeploymentSupport();
			deployer.initialize(muleProject, false);
			deployer.copyApplicationFiles();
			deployer.copyConfigFilesAndDirectories();

			// Returning false skips the apps folder's children, since they were just copied;
			// copying artifacts first lets same-named apps-folder files overwrite them.
			return false;
		}
		return true;
	}

}
