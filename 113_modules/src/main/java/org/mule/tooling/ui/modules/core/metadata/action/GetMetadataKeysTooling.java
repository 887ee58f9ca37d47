/*
 * Fetches the metadata keys of a global element through a tooling project, and turns exceptions
 * raised along the way into a failed MetadataResult instead of letting them escape. The
 * constructor passes the element's name property to the parent and keeps the tooling project.
 * execute checks the progress monitor once and then makes a single getMetadataKeys call with that
 * project.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.runtime.tooling.ToolingProject;

/**
 * GetMetadataKeysTooling retrieves metadata keys for {@link GetMetadataKeys} using a tooling project.
 *
 */
@Deprecated
public class GetMetadataKeysTooling extends GetMetadataKeys {

    /**
     * Supplied by the caller and used only as the argument to getMetadataKeys in execute.
     */
    private ToolingProject toolingProject;

    public GetMetadataKeysTooling(ToolingProject toolingProject, IMuleProject muleProject, MuleConfiguration muleConfiguration,
                                  IMessageFlowNode globalElement,
                                  boolean showEditLinkIfError, String componentPath) {
        super(muleProject, muleConfiguration, globalElement, showEditLinkIfError, CoreUtils.getNameProperty(globalElement), componentPath);
        this.toolingProject = toolingProject;
    }
    @Override
    public MetadataResult<MetadataKeysContainer> execute(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        MetadataResult<MetadataKeysContainer> result = null;
        try {
            // Cancellation is checked only before the retrieval starts. The
            // OperationCanceledException thrown here is itself caught below, so the caller gets a
            // failure result rather than an exception.
            if (progressMonitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            result = getMetadataKeys(toolingProject);
        }catch (Exception e){
            MuleCorePlugin.logError("Datasense metadata keys retrieval failed for global element ", e);
            // The message comes from the direct cause when there is one, one level deep only, and
            // otherwise from the exception itself. The failure code is always UNKNOWN, and the
            // full stack trace goes into the reason.
            result = MetadataResult.failure(MetadataFailure.Builder.newFailure()
                    .withMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage())
                    .withFailureCode(new FailureCode("UNKNOWN"))
                    .withReason(ExceptionUtils.getStackTrace(e))
                    .onComponent());
        }

        // Null only if getMetadataKeys itself returns null; every caught exception has already
        // been replaced by a failure result.
        return result;
    }
}
