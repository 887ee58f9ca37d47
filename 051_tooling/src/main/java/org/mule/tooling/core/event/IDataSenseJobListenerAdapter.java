/*
 * Implements every IDataSenseJobListener method with an empty body, so a subclass overrides only
 * the job states it handles and silently ignores the others, including errors.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class IDataSenseJobListenerAdapter implements IDataSenseJobListener {
	
	@Override
	public void onDataSenseJobRunning(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
	}

	@Override
	public void onDataSenseJobSuccessfulCompletion(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
	}

	@Override
	public void onDataSenseJobCancellation(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
	}

	@Override
	public void onDataSenseJobError(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
	}

}
