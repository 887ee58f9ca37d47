/*
 * Wraps another DeploymentStrategy and applies only when the project's server definition has the
 * agent enabled. Packaging is always delegated to the wrapped strategy. On a first launch the
 * wrapped strategy also deploys. Later launches build the zip and hand an agent deploy task, with
 * the server definition, to RuntimeUtils.runWhenAgentStarts.
 */
package org.mule.tooling.runtime.launch;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.service.MuleAgentServiceClient;

public class MuleAgentDeploymentDecorator implements DeploymentStrategy {

	private DeploymentStrategy decorated;
	/**
	 * Set at construction; decides between the wrapped strategy's deployment and the agent task.
	 */
	private boolean firstLaunch;

	public MuleAgentDeploymentDecorator(DeploymentStrategy deploymentStrategy, boolean firstLaunch) {
		this.decorated = deploymentStrategy;
		this.firstLaunch = firstLaunch;
	}

	public boolean appliesTo(IMuleProject muleProject) {
		return muleProject.getServerDefinition().isAgentEnabled();
	}

	@Override
	public boolean deployToEmbeddedInstance(final PackagingRequest request) throws CoreException {
		if (firstLaunch) {
			this.decorated.deployToEmbeddedInstance(request);
		} else {
			final File packageZipFile = packageJarFile(request);
			if (packageZipFile == null) {
				return false;
			}
			// The return value of true only means the package was built and the task was handed
			// over.
			RuntimeUtils.runWhenAgentStarts(new Runnable() {
				public void run() {
					MuleAgentServiceClient serviceAgent = MuleAgentServiceClient.getInstance();
					String appName = request.getProject().getName();
					// The project name serves as the application name: a running app is undeployed
					// and redeployed, otherwise it is deployed fresh.
					if (!serviceAgent.isAppRunning(appName)) {
						System.out.println("Application " + appName + " not running. Deploying to embedded intance.");
						serviceAgent.deploy(appName, packageZipFile);
					} else {
						System.out.println("Application " + appName + " already running. Redeploying to embedded intance.");
						serviceAgent.undeployAndDeploy(appName, packageZipFile);
					}
					// Cleanup runs inside the task, after the agent call, so the zip still exists
					// when it is sent.
					try {
						FileUtils.deleteDirectory(packageZipFile.getParentFile());
					} catch (IOException e) {
						MuleCorePlugin.logInfo("Package file: " + packageZipFile.toString());
						MuleCorePlugin.logWarning("Parent file for zip package cannot be deleted", e);
					}
				}

			}, request.getProject().getServerDefinition());

		}

		return true;
	}

	@Override
	public File packageJarFile(PackagingRequest request) {
		return this.decorated.packageJarFile(request);
	}

}
