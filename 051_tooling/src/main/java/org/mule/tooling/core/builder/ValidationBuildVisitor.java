/*
 * Visits the files of a Mule project during a build and validates those the given strategy
 * accepts. Each accepted file is validated through TransformerUtils.validateConfigFile inside a
 * design context set up for the project and the file's editing scope. The progress monitor is
 * checked once per file, so after cancellation the visit goes on but no more files are validated.
 */
package org.mule.tooling.core.builder;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.MuleProjectResourceVisitor;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;

public class ValidationBuildVisitor extends MuleProjectResourceVisitor {

    /**
     * Read inside the callable at validation time, not when the visitor is built.
     */
    protected IProgressMonitor monitor;
    private IMuleProject muleProject;
    private ValidationVisitFileStrategy visitFileStrategy;

    /**
     * Creates the visitor
     * @param monitor a monitor
     * @param project the Mule project to validate
     * @param validationStrategy the strategy for determine what files to validate
     */
    public ValidationBuildVisitor(IProgressMonitor monitor, IMuleProject project, ValidationVisitFileStrategy validationStrategy) {
        this.monitor = monitor;
        this.muleProject = project;
        this.visitFileStrategy = validationStrategy;
    }

    @Override
    public void visitFile(final IFile file) throws CoreException {
        // The strategy alone decides which files reach validation; rejected files are not touched.
        if (visitFileStrategy.shouldValidate(file)) {
            validate(muleProject, file);
        }
    }

    private void validate(IMuleProject muleProject, final IFile file) throws CoreException {
        // Looked up per file and handed to the runner together with the project.
        final EditingScope editingScope = ProjectStructureContributionManager.getDefault().getScope(file);
        StudioDesignContextRunner.runSilentWithContext(new Callable<IStatus>() {

            @Override
            public IStatus call() throws Exception {
                if (!monitor.isCanceled()) {
                    TransformerUtils.validateConfigFile(file);
                }
                return Status.OK_STATUS;
            }
        }, muleProject, editingScope, Status.CANCEL_STATUS);
    }
}
