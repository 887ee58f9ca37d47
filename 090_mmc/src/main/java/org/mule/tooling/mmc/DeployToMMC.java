/*
 * Packages a Mule project into a deployable archive and uploads it to the management console, as a
 * long-running operation driven by a JFace progress runner. run calls performDeployment. That
 * method looks up deployment strategies contributed through an extension point and lets the first
 * one whose appliesTo accepts the project build the archive. When none applies, it falls back to
 * ExportPackageManager. The resulting file goes to MMCRestService.deploy, and checked packaging
 * and HTTP failures reach the caller wrapped in InvocationTargetException.
 */
package org.mule.tooling.mmc;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.ExportPackageManager;
import org.mule.tooling.core.utils.CoreUtils;

public class DeployToMMC implements IRunnableWithProgress
{
    private IMuleProject muleProject;
    private MMCRestService mmcService;

    public DeployToMMC(IMuleProject muleProject, MMCSettings mmcSettings)
    {
        this.muleProject = muleProject;
        // The REST client keeps the same MMCSettings object it is given here, so it reads the
        // values held in that object when the upload actually runs.
        this.mmcService = new MMCRestService(mmcSettings);
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        File zipFile = null;
        try
        {
            // If packaging or the upload throws, this assignment never completes and zipFile stays
            // null, so the finally block deletes nothing; deletion only follows a deployment that
            // returned normally.
            zipFile = performDeployment(monitor);
        }
        catch (CoreException ce)
        {
            throw new InvocationTargetException(ce);
        }
        catch (IOException iox)
        {
            throw new InvocationTargetException(iox);
        }
        catch (HttpException e)
        {
			throw new InvocationTargetException(e);
		} 
        finally
        {
            if (zipFile != null)
            {
                zipFile.delete();
            }
        }
    }

    private File performDeployment(IProgressMonitor monitor) throws IOException, CoreException,
        InvocationTargetException, InterruptedException, HttpException
    {
        // Strategies are tried in the order this lookup returns them, and the first one that
        // accepts the project wins.
        List<DeploymentStrategy> deploymentStrategies = CoreUtils.getExtensionPointObjects(
            "org.mule.tooling.core.deploymentStrategies", DeploymentStrategy.class);
        DeploymentStrategy deploymentStrategy = getFirstDeploymentStrategyThatApplies(deploymentStrategies, muleProject);
        File zipFile;
        // No contributed strategy claims the project, so the generic export builds the archive and
        // reports its progress through the monitor.
        if (deploymentStrategy == null)
        {
            ExportPackageManager exportPackageManager = new ExportPackageManager(getMuleProject());
            zipFile = exportPackageManager.export(monitor);
        }
        else
        {
            zipFile = deploymentStrategy.packageJarFile(DefaultPackagingRequest.create(muleProject));
        }
        mmcService.deploy(zipFile);
        return zipFile;
    }

    private DeploymentStrategy getFirstDeploymentStrategyThatApplies(List<DeploymentStrategy> deploymentStrategies,
        IMuleProject muleProject)
    {
        Iterator<DeploymentStrategy> iterator = deploymentStrategies.iterator();
        while (iterator.hasNext())
        {
            DeploymentStrategy deploymentStrategy = iterator.next();
            if (deploymentStrategy.appliesTo(muleProject))
            {
                return deploymentStrategy;
            }
        }
        return null;
    }

    public IMuleProject getMuleProject()
    {
        return muleProject;
    }

    public MMCRestService getMmcService()
    {
        return mmcService;
    }

}
