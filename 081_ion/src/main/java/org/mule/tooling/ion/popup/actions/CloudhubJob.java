/*
 * Base for background jobs that make one service call: subclasses implement callApi and store
 * output with setResultData, and callers read status, result and failure cause after the job
 * finishes.
 */
package org.mule.tooling.ion.popup.actions;

import com.garletia.cloudhub.client.CloudHubException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class CloudhubJob<T> extends Job {
	
	private IStatus status;
	private T resultData = null;
	private String failureCause = "";
	
	public CloudhubJob(String name) {
		super(name);
	}

    @Override
    public IStatus run(IProgressMonitor monitor) {
        monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
        // Reset on each run so an earlier run's status does not carry over.
        status = Status.OK_STATUS;
        if (monitor.isCanceled()) {
            monitor.done();
            return Status.CANCEL_STATUS;
        }

        try {
			this.callApi(monitor);
		} catch(CloudHubException e){
			// Only a 401 turns the status into CANCEL with cause "unauthorized"; other codes keep
			// OK. setResultOnException runs for every CloudHubException, so subclasses can store a
			// fallback result.
			if(e.getCode().equals("401")){
				 setStatus(Status.CANCEL_STATUS);
				 setFailureCause("unauthorized");
				 
			}
			setResultOnException();		
		}

        monitor.done();
        return status;
    }

	protected void setResultOnException() {
	}

	protected abstract void callApi(IProgressMonitor monitor);

	public T getResultData() {
		return resultData;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	public String getFailureCause() {
		return failureCause;
	}

	public void setFailureCause(String failureCause) {
		this.failureCause = failureCause;
	}

	public void setResultData(T resultData) {
		this.resultData = resultData;
	}

}
