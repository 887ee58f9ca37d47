/*
 * Base for DataSense requests that run as IRunnableWithProgress. Subclasses supply the job texts,
 * the fetch in execute and the follow-up in handleResult. run calls these in that order and stores
 * the result, so getResult returns null until execute has returned. The project, configuration,
 * node and edit-link flag are set in the constructor and exposed through getters. The timeout is
 * read from the DataSense preference each time it is requested.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

public abstract class DataSenseOperation<R extends MetadataResult<?>> implements IRunnableWithProgress {

    private IMuleProject muleProject;
    private MuleConfiguration muleConfiguration;
    private IMessageFlowNode messageFlowNode;
    private boolean showEditLinkIfError;
    private R result;

    /**
     * Leaves showEditLinkIfError false.
     */
    public DataSenseOperation(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode) {
        this(muleProject, muleConfiguration, messageFlowNode, false);
    }

    public DataSenseOperation(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode, boolean showEditLinkIfError) {
        this.muleProject = muleProject;
        this.muleConfiguration = muleConfiguration;
        this.messageFlowNode = messageFlowNode;
        this.showEditLinkIfError = showEditLinkIfError;
    }

    public abstract String getJobName();
    public abstract String getInfoMessage();
    public abstract String getErrorMessage();

    public abstract R execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
    public abstract void handleResult(R result);

    /**
     * Final, so execute always comes before handleResult; if execute throws, handleResult is
     * skipped and the stored result keeps its earlier value.
     */
    public final void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        result = execute(monitor);
        handleResult(result);
    }

    public R getResult() {
        return result;
    }
    
    public IMuleProject getMuleProject() {
    	return muleProject;
    }
    
    public MuleConfiguration getMuleConfiguration() {
    	return muleConfiguration;
    }
    
    public IMessageFlowNode getMessageFlowNode() {
    	return messageFlowNode;
    }
    
    public boolean showEditLinkIfError() {
    	return showEditLinkIfError;
    }
    
    /**
     * Read from preferences on every call, in seconds, so a changed preference applies to the next
     * caller.
     */
    public int getTimeout() {
    	return MuleStudioPreference.getDatasenseTimeoutInSeconds();
    }
}
