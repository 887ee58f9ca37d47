/*
 * Runs one deployment under a progress monitor: it connects with the user's token, creates the
 * application if its domain is free, packages the project, uploads the archive, sends the settings
 * again as an update and requests a start. The packaged file is temporary and is deleted when run
 * ends. An authorization failure is not thrown but recorded in authorizeStatus, which callers read
 * after run returns.
 */
package org.mule.tooling.ion;

import com.garletia.ch.rest.model.Application;
import com.garletia.ch.rest.model.ApplicationStatusChange;
import com.garletia.cloudhub.client.CloudHubConnectionI;
import com.garletia.cloudhub.client.CloudHubDomainConnectionI;
import com.garletia.cloudhub.client.CloudHubException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.BaseExportDelegate;
import org.mule.tooling.core.packageManager.ExportPackageManager;
import org.mule.tooling.core.utils.CoreUtils;

public class DeployToCloudHub implements IRunnableWithProgress {

	public enum STATUS {
		OK, UNAUTHORIZED
	};

	private IMuleProject muleProject;
	private CloudHubSettings settings;
	/**
	 * Stays null unless the service answered 401; this class only ever sets it to UNAUTHORIZED.
	 */
	private STATUS authorizeStatus;

	public DeployToCloudHub(IMuleProject project, CloudHubSettings settings) {
		muleProject = project;
		this.settings = settings;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		File zipFile = null;
		// IRunnableWithProgress lets run throw only InvocationTargetException, so everything is
		// wrapped; the archive is deleted only when performDeployment returned it.
		try {
			AnalyticsRecordsFactory.single("DEPLOY_TO_CLOUDHUB", muleProject).track();
			zipFile = performDeployment(monitor);
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		} finally {
			if (zipFile != null) {
				zipFile.delete();
			}
		}
	}

	private File performDeployment(IProgressMonitor monitor) throws IOException, CoreException, InvocationTargetException,
			InterruptedException {

		try {
			CloudHubConnectionI ionService = CloudHubObjectFactory.createConnection(settings);

			boolean available = ionService.isDomainAvailable(settings.getDomain());

			Application createApplication = CloudHubObjectFactory.createApplication(settings);

			// When the domain is taken, creation is skipped and the upload goes to the application
			// already holding that domain.
			if (available) {
				// Create app
				ionService.createApplication(createApplication);
			}

			CloudHubDomainConnectionI domainConnection = ionService.connectWithDomain(createApplication.getDomain());

			IMuleProject project = muleProject;
			DeploymentStrategy deploymentStrategy = CoreUtils.getDeploymentStrategy(project);
			File zipFile;
			// Without a deployment strategy the project is exported into the system temp directory
			// under its default archive name.
			if (deploymentStrategy == null) {
				ExportPackageManager exportPackageManager = new ExportPackageManager(getMuleProject(), FileUtils.getTempDirectoryPath(),
						BaseExportDelegate.getDefaultApplicationZipName(getMuleProject()));
				zipFile = exportPackageManager.export(monitor);
			} else {
				zipFile = deploymentStrategy.packageJarFile(DefaultPackagingRequest.create(project));
			}

			domainConnection.deployApplication(zipFile, 0);

			// Sending the same Application as an update applies the settings also to an
			// application that was not just created.
			domainConnection.updateApplication(CloudHubObjectFactory.createApplicationUpdateInfo(createApplication));
			domainConnection.updateApplicationStatus(new ApplicationStatusChange(ApplicationStatusChange.DesiredApplicationStatus.START), 0);

			return zipFile;
		} catch (CloudHubException e) {
			// A 401 returns null instead of throwing, so run ends normally and deletes nothing;
			// other codes are rethrown with the same message and code.
			if (e.getCode().equals("401")) {
				setAuthorizeStatus(STATUS.UNAUTHORIZED);
				return null;
			}else{
				throw new CloudHubException(e.getMessage(),e.getCode());
			}
			

		}

	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}

	public STATUS getAuthorizeStatus() {
		return authorizeStatus;
	}

	public void setAuthorizeStatus(STATUS authorizeStatus) {
		this.authorizeStatus = authorizeStatus;
	}

}
