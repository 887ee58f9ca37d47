/*
 * Fetches the metadata keys of one element and stores them per category in the project's types
 * cache. execute installs the project in the tooling workspace through a workspace job and reads
 * the installed project back from a job property. It then asks DefaultMetadataKeysRetriever for
 * the keys at componentPath and always closes the tooling project afterwards. Any exception
 * becomes a failure result with code UNKNOWN instead of being thrown. handleResult writes
 * successful keys into the cache under elementName and turns failures into error notifications.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.api.impl.DefaultMetadataKeysRetriever;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingProjectsCache;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;

@Deprecated
public class GetMetadataKeys extends DataSenseOperation<MetadataResult<MetadataKeysContainer>> {

    private final String elementName;
	private final String componentPath;

    /**
     * Both the cache name and the component path come from the node's name property.
     */
    public GetMetadataKeys(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode, boolean showEditLinkIfError) {
        super(muleProject, muleConfiguration, messageFlowNode, showEditLinkIfError);
        String globalElementName = CoreUtils.getNameProperty(messageFlowNode);
		elementName = globalElementName;
		componentPath = globalElementName;
    }

    public GetMetadataKeys(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode, boolean showEditLinkIfError,
			String elementName, String componentPath) {
		super(muleProject, muleConfiguration, messageFlowNode, showEditLinkIfError);
		this.elementName = elementName;
		this.componentPath= componentPath;
    }

	@Override
    public String getJobName() {
        return "Fetching metadata keys";
    }

    @Override
    public String getInfoMessage() {
        // getNodeName supplies the surrounding spaces; for a node named "Sales" this gives
        // "Retrieving Sales list of Metadata keys...".
        return "Retrieving" + getNodeName() + "list of Metadata keys...";
    }

    @Override
    public String getErrorMessage() {
        return "Error retrieving list of Metadata keys...";
    }

    @Override
    public MetadataResult<MetadataKeysContainer> execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    	MetadataResult<MetadataKeysContainer> result = null;
		ToolingWorkspace toolingWorkspace = ToolingWorkspace.getInstance();
		// Key under which the install job hands the installed project back to the calling thread.
		QualifiedName name = new QualifiedName(null, "install");
        ToolingProject toolingProject = null;
    	try {
			// install under the project's scheduling rule; the job hands the installed project back as a property
			Job install = new WorkspaceJob("Install Project in Tooling") {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					try {
						// This local shadows the outer toolingProject; the outer one is set only
						// through the job property.
						ToolingProject toolingProject = toolingWorkspace.install(getMuleProject());
						setProperty(name, toolingProject);
					} catch (IOException | CoreException e1) {
						MuleCorePlugin.logError("Failed to install project: "+getMuleProject()+" in Tooling");
						// No property is set on this path, so the null check after join raises a
						// CoreException carrying the cache's failure status.
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			// The rule on the Eclipse project keeps this job from running alongside other jobs
			// that hold a conflicting rule on that project.
			install.setRule(getMuleProject().getProject());
			install.schedule();
			// Blocks until the install job finishes, so the property is read only after the job
			// has set it or given up.
			install.join();
			toolingProject = (ToolingProject)install.getProperty(name);
			if (toolingProject == null) {
				throw new CoreException(ToolingProjectsCache.getFailureStatus(getMuleProject()));
			}
			// Cancellation is checked only after the install; the install itself runs to
			// completion.
			if (monitor.isCanceled()){
				throw new OperationCanceledException();
			}

            result = getMetadataKeys(toolingProject);
        } catch (Exception e){
            MuleCorePlugin.logError("Metadata keys retrieval failed for global element ", e);
            // The message prefers the cause's message over the exception's own, and the full stack
            // trace becomes the reason.
            result = MetadataResult.failure(MetadataFailure.Builder.newFailure()
                    .withMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage())
                    .withFailureCode(new FailureCode("UNKNOWN"))
                    .withReason(ExceptionUtils.getStackTrace(e))
                    .onComponent());
            // The finally block still runs and closes the project before this return takes effect.
            return result;
    	} finally {
			// The project stays null when the install failed, and then there is nothing to close.
			if (toolingProject != null) { 
				toolingProject.close();
			}
		}
    	return result;
    }

    protected MetadataResult<MetadataKeysContainer> getMetadataKeys(ToolingProject toolingProject)
            throws Exception {
        MetadataResult<MetadataKeysContainer> result;
        result = new DefaultMetadataKeysRetriever().getMetadataKeys(toolingProject, getMuleConfiguration(), getMessageFlowNode(), componentPath);
        return result;
    }


    @Override
    public void handleResult(MetadataResult<MetadataKeysContainer> result) {
        if (result != null && result.isSuccess()) {
            MetadataKeysContainer metadataKeysContainer = result.get();
            if (metadataKeysContainer != null) {
                Map<String, Set<MetadataKey>> keysByCategory = metadataKeysContainer.getKeysByCategory();
                ITypesManager typesManager = getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
                // Each category from the result is written under elementName with that category's
                // key set.
                keysByCategory.entrySet().forEach(pair -> typesManager.setMetadataKeys(elementName, pair.getKey(), pair.getValue()));
            }
        } else if (result != null) {
            // Only the first failure is reported: its code's value is the message, its reason the
            // detail, and this operation is passed along.
            MetadataFailure metadataFailure = result.getFailures().get(0);
            FailureCode failureCode = metadataFailure.getFailureCode();
            String message = failureCode.getValue();
            DataSenseJobNotificationsUtils.openErrorNotification(message, metadataFailure.getReason(), this);
        } else {
            // Reached when execute produced null, for example when the retriever returned null.
            DataSenseJobNotificationsUtils.openErrorNotification("Retrieve list of keys failed for element: " + elementName, "Retrieval failure. Please check the connector configuration.", null);
        }
    }

    private String getNodeName() {
        IMessageFlowNode node = getMessageFlowNode();
        boolean hasName = node != null && !StringUtils.isBlank(node.getName());
        return hasName? " " + node.getName() + " " : " this connector's ";
    }

}
