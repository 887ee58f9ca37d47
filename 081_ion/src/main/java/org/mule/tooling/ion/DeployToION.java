/*
 * Runs a deployment of a Mule project to the iON service as an Eclipse progress operation. run
 * hands off to performDeployment. That method first brings the remote domain in line with the
 * settings: it creates the domain when the service reports it missing, or updates it when the
 * description or properties differ. It then exports the project to an archive and uploads it.
 * Checked failures reach the caller wrapped in InvocationTargetException, as IRunnableWithProgress
 * requires.
 */
package org.mule.tooling.ion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.ExportPackageManager;

public class DeployToION implements IRunnableWithProgress {

    private IMuleProject muleProject;
    private IONRestService ionService;

    public DeployToION(IMuleProject project, IONSettings settings) {
        this.muleProject = project;
        // The REST service, and the credentials it registers, are built once here from the given
        // settings.
        this.ionService = new IONRestService(settings);
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        File zipFile = null;
        try {
            // zipFile is assigned only when performDeployment returns, so the finally block
            // deletes the archive only after deploy has come back without throwing.
            zipFile = performDeployment(monitor);
        } catch (CoreException ce) {
            throw new InvocationTargetException(ce);
        } catch (IOException iox) {
            throw new InvocationTargetException(iox);
        } finally {
            if (zipFile != null) {
                zipFile.delete();
            }
        }
    }

    private File performDeployment(IProgressMonitor monitor)
            throws IOException, CoreException, InvocationTargetException, InterruptedException {

        // Domain setup runs before the export, so the upload targets a domain that exists and
        // carries the current description and properties.
        DomainInfo info = ionService.getDomainInfo();
        if (!info.exists()) {
            ionService.createDomain();
        } else if (ionService.domainSettingsDiffer(info)) {
            ionService.updateDomain(info);
        }

        ExportPackageManager exportPackageManager = new ExportPackageManager(getMuleProject());
        File zipFile = exportPackageManager.export(monitor);
        ionService.deploy(zipFile);

        return zipFile;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    public IONRestService getIonService() {
        return ionService;
    }
}
