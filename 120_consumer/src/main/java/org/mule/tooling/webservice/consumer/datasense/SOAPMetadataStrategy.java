/*
 * Resolves SOAP metadata for a web service consumer operation node. It reads the node's global
 * config reference and its WSDL location, service, port and operation. When all of them are
 * present, it runs a RetrieveWsdlMetadataRunnable, either inside a cancellable JFace progress
 * dialog or directly with a null monitor, depending on the onProgressMonitor flag. Errors from the
 * run are shown in an error dialog, and then a DataSense completion event is fired on the core
 * plugin's event bus. A separate check reports whether the project's metadata cache already holds
 * an entry for the node's config reference and operation.
 */
package org.mule.tooling.webservice.consumer.datasense;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.SimpleDataSenseSuccessfulCompletionEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.IMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.webservice.consumer.utils.WSCMessageFlowNodeUtils;

public class SOAPMetadataStrategy implements IMetadataStrategy {

	static final String SOAP_PREFIX = "soap."; //$NON-NLS-1$
    /**
     * Defaults to true, so metadata is fetched behind a progress dialog unless a caller turns the
     * flag off through the setter.
     */
    private boolean onProgressMonitor = true;

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject project, MuleConfiguration muleConfiguration) {
		// The four-argument form delegates to the five-argument form with forceUpdate set to true.
		return getMetadata(oldProperties, nodeWithNewProperties, project, muleConfiguration, true);
	}

	public boolean getMetadata(PropertyCollectionMap storedProperties, MessageFlowNode changedOperation, IMuleProject project, MuleConfiguration muleConfiguration,
			boolean forceUpdate) {
		String configRef = MetadataUtils.getGlobalReference(changedOperation);

		// Returns false without reading the WSDL when the referenced configuration does not use
		// metadata.
		boolean useMetaData = MetadataHelpers.configUsesMetadata(muleConfiguration, project, configRef);
		if (!useMetaData) {
			return false;
		}

		String wsdlLocation = WSCMessageFlowNodeUtils.getLocation(project, muleConfiguration, changedOperation);
		String wsdlService = WSCMessageFlowNodeUtils.getService(project, muleConfiguration, changedOperation);
		String wsdlPort = WSCMessageFlowNodeUtils.getPort(project, muleConfiguration, changedOperation);
		String wsdlOperation = WSCMessageFlowNodeUtils.getOperation(project, muleConfiguration, changedOperation);
		String fileURI = CoreUtils.getPathFromResource(project, wsdlLocation);
		// All five values must be non-blank; if one is missing, for example an operation not yet
		// chosen, the result is false and no metadata is requested.
		if (!CoreUtils.areNotBlank(new String[]{fileURI, wsdlOperation, wsdlPort, wsdlService, configRef})) {
			return false;
		}

		Shell shell = Display.getDefault().getActiveShell();
		IRunnableWithProgress runnable = new RetrieveWsdlMetadataRunnable(project, wsdlService, fileURI, wsdlPort, wsdlOperation, configRef);
		try {
		    if (isOnProgressMonitor()) {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(shell);
				// The first true forks the runnable off the UI thread and the second makes it
				// cancellable; JFace wraps failures from the runnable in an
				// InvocationTargetException, which is why the cause is read below.
				progressMonitorDialog.run(true, true, runnable);
            } else {
                runnable.run(new NullProgressMonitor());
            }
		} catch (Exception e) {
			// readStackTrace is given e.getCause(), so an exception that carries no cause produces
			// an empty details text.
			MetadataUtils.openError(shell, "There was an error trying to get soap metadata", readStackTrace(e.getCause()), e, "Error while resolving metadata", false);
		}
		// Reached after either branch and after any caught exception, so listeners get the event
		// and true is returned whenever the inputs were complete.
		MuleCorePlugin.getEventBus().fireEvent(new SimpleDataSenseSuccessfulCompletionEvent(project, changedOperation));
		return true;
	}

	private String readStackTrace(Throwable t) {
		String stacktrace = "";
		// A null cause yields the empty string rather than null.
		if (t != null) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			t.printStackTrace(printWriter);
			stacktrace = writer.toString();
		}
		return stacktrace;
	}

	public String getId() {
		return "http://www.garletia.org/schema/mule/ws/consumer";
	}

	public boolean isOnProgressMonitor() {
		return onProgressMonitor;
	}

	public void setOnProgressMonitor(boolean onProgressMonitor) {
		this.onProgressMonitor = onProgressMonitor;
	}

	public boolean isMetadataAlreadyInCache(IMessageFlowNode wsConsumeNode, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		String connectorName = MetadataUtils.getGlobalReference(wsConsumeNode);
		String wsdlOperation = WSCMessageFlowNodeUtils.getOperation(muleProject, muleConfiguration, wsConsumeNode);
		if (!CoreUtils.areNotBlank(new String[]{connectorName, wsdlOperation})) {
			return false;
		}

		// The lookup is keyed by connector name plus operation only; a non-null entry counts as
		// cached whatever the current WSDL location, service or port.
		IMetadataCacheIO metadataForWscInvoke = MetadataCacheManager.getCacheFor(muleProject).getMetadata(connectorName, wsdlOperation);
		if (metadataForWscInvoke != null) {
			return true;
		}
		return false;
	}

	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration,
			boolean forceUpdate, boolean showsInForeground) {
		return getMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration, forceUpdate);
	}

}
