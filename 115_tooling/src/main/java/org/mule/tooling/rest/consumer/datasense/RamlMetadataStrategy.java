/*
 * Fetches RAML-based metadata for a node when its global configuration uses metadata, and reports
 * whether such metadata is already cached. The three getMetadata overloads all end in the
 * five-argument one. It reads the RAML location, resource path and method from the node. When
 * these and the config reference are all non-blank, it runs RetrieveRamlMetadataRunnable, either
 * under a cancelable progress dialog or directly, depending on the onProgressMonitor flag. After
 * the run it fires a completion event and returns true; otherwise it returns false.
 * isMetadataAlreadyInCache looks up the cache by the same method:path key.
 */
package org.mule.tooling.rest.consumer.datasense;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.SimpleDataSenseSuccessfulCompletionEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.utils.HttpMessageFlowNodeUtils;
import org.mule.tooling.ui.modules.core.metadata.IMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;

public class RamlMetadataStrategy implements IMetadataStrategy {

	/**
	 * Defaults to true, so the runnable runs under a progress dialog unless a caller clears this
	 * flag through setOnProgressMonitor.
	 */
	private boolean onProgressMonitor = true;

    @Override
    public String getId() {
        return "http://www.garletia.org/schema/mule/http/listener-request";
    }

    @Override
    public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode messageProcessorFlowNode, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        // Delegates with force set to true.
        return getMetadata(oldProperties, messageProcessorFlowNode, muleProject, muleConfiguration, true);
    }

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode messageProcessorFlowNode, IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean force, boolean showsInForeground) {
		// Ignores showsInForeground and passes only force on.
		return getMetadata(oldProperties, messageProcessorFlowNode, muleProject, muleConfiguration, force);
	}

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode messageProcessorFlowNode, IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean force) {

		String configRef = MetadataUtils.getGlobalReference(messageProcessorFlowNode);
		boolean useMetaData = MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configRef);

		if (useMetaData) {

			String ramlLocation = HttpMessageFlowNodeUtils.getRamlLocation(muleProject,messageProcessorFlowNode);
			String resource = HttpMessageFlowNodeUtils.getPath(muleProject, messageProcessorFlowNode);
			String method = HttpMessageFlowNodeUtils.getMethod(muleProject, messageProcessorFlowNode);


			// Each value must be non-blank: an empty method or a null RAML location, for example,
			// skips the run and returns false.
			if (areNotBlank(ramlLocation, resource, method,configRef)){
				IRunnableWithProgress runnable = new RetrieveRamlMetadataRunnable(muleProject, ramlLocation, resource, method,
						configRef);
				try {
					if (this.isOnProgressMonitor()){
						ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
						// The first true runs the runnable in a separate thread, the second lets
						// the user cancel it. The dialog has no parent shell.
						progressMonitorDialog.run(true, true, runnable);
					}else{
						runnable.run(new NullProgressMonitor());
					}
				} catch (Exception e) {
					MuleCorePlugin.logError("There was an error trying to get http connector metadata", e);
				}
				// Reached whether the run completed or its exception was logged above, so the
				// event and the true result follow every attempted fetch.
				MuleCorePlugin.getEventBus().fireEvent(new SimpleDataSenseSuccessfulCompletionEvent(muleProject, messageProcessorFlowNode));
				return true;
			}
		}
		return false;
	}

    @Override
    public boolean isMetadataAlreadyInCache(IMessageFlowNode node, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        String connectorName = MetadataUtils.getGlobalReference(node);
        if (StringUtils.isNotBlank(connectorName)) {
	        String resource = HttpMessageFlowNodeUtils.getPath(muleProject, node);
	        String method = HttpMessageFlowNodeUtils.getMethod(muleProject, node);

        	// If the connector name, path or method is blank, no lookup happens and the method
        	// falls through to return true.
        	if (areNotBlank(connectorName, resource, method)){
	            IMetadataCacheIO metadata = MetadataCacheManager.getCacheFor(muleProject).getMetadata(connectorName,
	                new StringBuilder(String.valueOf(method)).append(":").append(resource).toString());
	        	if (metadata != null) {
	                return true;
	            } else {
	                return false;
	            }
        	}
        }
        return true;
    }

	/**
	 * Returns false on the first null, empty or whitespace-only string; with no arguments the loop
	 * never runs and the result is true.
	 */
	private boolean areNotBlank(String... strings) {
		for(String string : strings) {
		    if (StringUtils.isBlank(string)) {
		      return false;
		    }
		}
		return true;
	}

	public boolean isOnProgressMonitor() {
		return onProgressMonitor;
	}

	public void setOnProgressMonitor(boolean onProgressMonitor) {
		this.onProgressMonitor = onProgressMonitor;
	}

}
