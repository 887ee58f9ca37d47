/*
 * Fetches metadata keys for a component through a MetadataKeysServiceExecutor built on each call.
 * The builder gets the workspace, tooling instance, project, configuration, component location,
 * original node and the suppliers for the rebuilt node and its updated properties. The service
 * response is wrapped as a successful MetadataResult, and any thrown exception becomes a failure
 * result with code UNKNOWN. handleResult stores each category's keys under elementName in the
 * project's types cache. Once the requested category has keys and an editor id was given, it fires
 * a CompletionEvent for that editor. Failures are shown as error notifications.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.client.MetadataKeysServiceExecutor;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.options.CompletionEvent;

public class GetMetadataKeysExecutor extends DataSenseOperation<MetadataResult<ServiceResponse<MetadataKeysContainer>>> {

    private final String elementName;
	private final String componentPath;
	/**
	 * Passed to the service and returned by the overridden getMessageFlowNode; the superclass
	 * keeps its own node separately.
	 */
	private final IMessageFlowNode originalNode;
	private final Supplier<IMessageFlowNode> newMessageFlowNodeSupplier;
	private final Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider;
	/**
	 * When null, handleResult fires no completion event.
	 */
	private final String editorId;
	/**
	 * The category whose cached keys decide whether the editor is notified.
	 */
	private final String category;

    /**
     * Short form: the node acts as both original and current node, dsKey serves as element name
     * and component path, the supplier always returns that node, and the properties function
     * ignores its argument and reads the node's own properties.
     */
    public GetMetadataKeysExecutor(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode,
									 boolean showEditLinkIfError, String dsKey, String editorId, String category) {
        this(muleProject, muleConfiguration, messageFlowNode, messageFlowNode, showEditLinkIfError, dsKey, dsKey,
                () -> messageFlowNode, x -> messageFlowNode.getProperties().toPropertyCollectionMap(), editorId, category);
    }

	public GetMetadataKeysExecutor(IMuleProject muleProject,
								   MuleConfiguration muleConfiguration,
								   IMessageFlowNode originalNode, IMessageFlowNode messageFlowNode, boolean showEditLinkIfError, String elementName,
								   String componentPath, Supplier<IMessageFlowNode> newMessageFlowNodeSupplier,
								   Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider, 
								   String editorID, String category) {
		super(muleProject, muleConfiguration, messageFlowNode, showEditLinkIfError);
		this.elementName = elementName;
		this.componentPath = componentPath;
		this.originalNode = originalNode;
		this.newMessageFlowNodeSupplier = newMessageFlowNodeSupplier;
		this.updatedPropertiesProvider = updatedPropertiesProvider;
		this.editorId = editorID;
		this.category = category;
	}

	@Override
    public String getJobName() {
        return "Fetching metadata keys";
    }

    @Override
    public String getInfoMessage() {
        return "Retrieving" + getNodeName() + "list of Metadata keys...";
    }

    @Override
    public String getErrorMessage() {
        return "Error retrieving list of Metadata keys...";
    }

    @Override
    public MetadataResult<ServiceResponse<MetadataKeysContainer>> execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    	MetadataResult<ServiceResponse<MetadataKeysContainer>> result = null;
    	try {
            // No install job runs here and nothing is closed afterwards; the service executor is
            // given the workspace instead.
            result = getMetadataKeys();
        } catch (Exception e){
            MuleCorePlugin.logError("Metadata keys retrieval failed for global element ", e);
            result = MetadataResult.failure(MetadataFailure.Builder.newFailure()
                    .withMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage())
                    .withFailureCode(new FailureCode("UNKNOWN"))
                    .withReason(ExceptionUtils.getStackTrace(e))
                    .onComponent());
    	} 
    	return result;
    }

    protected MetadataResult<ServiceResponse<MetadataKeysContainer>> getMetadataKeys()
            throws Exception {
    	// componentPath, not elementName, locates the component, and getErrorMessage's text
    	// becomes the service's general error message.
    	MetadataKeysServiceExecutor metadataKeyService = MetadataKeysServiceExecutor.newBuilder().toolingWorkspace(ToolingWorkspace.getInstance()).muleInstance(ToolingManager.getInstance().getToolingInstance())
        .project(getMuleProject()).muleConfiguration(getMuleConfiguration())
        .generalErrorMessage(getErrorMessage()).componentLocation(componentPath).
        messageFlowNode(originalNode)
        .newMessageFlowNodeSupplier(getNewMessageFlowNodeSupplier())
        .updatedPropertiesProvider(getUpdatedPropertiesProvider())
        .build();
        ServiceResponse<MetadataKeysContainer> result = metadataKeyService.runServiceRequest();
        // Wrapped as a success whatever the service response says; handleResult checks the inner
        // response's isSuccess separately.
        return MetadataResult.success(result);
    }

	private Supplier<IMessageFlowNode> getNewMessageFlowNodeSupplier() {
		return newMessageFlowNodeSupplier;
	}

	private Function<IMessageFlowNode, PropertyCollectionMap> getUpdatedPropertiesProvider() {
		return updatedPropertiesProvider;
	}


    @Override
    public void handleResult(MetadataResult<ServiceResponse<MetadataKeysContainer>> result) {
        // Success needs both a non-null wrapper and a successful inner ServiceResponse.
        if (result != null && result.get().isSuccess()) {
            MetadataKeysContainer metadataKeysContainer = result.get().getResult();
            if (metadataKeysContainer != null) {
                Map<String, Set<MetadataKey>> keysByCategory = metadataKeysContainer.getKeysByCategory();
                ITypesManager typesManager = getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
                // Runs before the category check below, so keys stored by this call count toward
                // firing the event.
                keysByCategory.entrySet().forEach(pair -> typesManager.setMetadataKeys(elementName, pair.getKey(), pair.getValue()));
                // notify the waiting editor once keys for its category are available
                if ( !typesManager.getMetadataKeys(elementName, category).isEmpty() && editorId != null) {
					// The event carries only editorId.
					MuleCorePlugin.getEventBus().fireEvent(new CompletionEvent(editorId));
                }
            }
        } else if (result != null) {
            // Only the first failure is reported: its code's value is the message, its reason the
            // detail, and this operation is passed along.
            MetadataFailure metadataFailure = result.getFailures().get(0);
            FailureCode failureCode = metadataFailure.getFailureCode();
            String message = failureCode.getValue();
            DataSenseJobNotificationsUtils.openErrorNotification(message, metadataFailure.getReason(), this);
        } else {
            // Reached when execute produced null.
            DataSenseJobNotificationsUtils.openErrorNotification("Retrieve list of keys failed for element: " + elementName, "Retrieval failure. Please check the connector configuration.", null);
        }
    }

    /**
     * Uses the overridden getMessageFlowNode, so the info message names originalNode.
     */
    private String getNodeName() {
        IMessageFlowNode node = getMessageFlowNode();
        boolean hasName = node != null && !StringUtils.isBlank(node.getName());
        return hasName? " " + node.getName() + " " : " this connector's ";
    }


	/**
	 * Overridden so that inherited callers and getNodeName receive originalNode instead of the
	 * node given to the superclass; in the short constructor the two are the same.
	 */
	@Override
	public IMessageFlowNode getMessageFlowNode() {
		return originalNode;
	}

}
