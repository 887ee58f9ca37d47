package org.mule.tooling.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.ExportPackageManager;

/**
 * This operation wraps the execution of the ExportPackageManager.
 */
public class MuleProjectExport implements IRunnableWithProgress {

    private IMuleProject muleProject;
    private String outputPath;
    private String outputFileName;

    public MuleProjectExport(IMuleProject project, String path, String outputFileName) {
        muleProject = project;
        outputPath = path;
        this.outputFileName = outputFileName;
    }

    /**
     * Builds a new ExportPackageManager on each run. Its exceptions pass straight to the caller; a failure to list the
     * project's libraries comes wrapped.
     */
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        try {
            new ExportPackageManager(muleProject, outputPath, outputFileName).export(progressMonitor);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        }
    }
}
