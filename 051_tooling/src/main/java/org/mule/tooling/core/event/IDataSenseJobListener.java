/*
 * Receives the state of a DataSense job for one message-flow node of a project: running, finished
 * successfully, cancelled or failed. IDataSenseJobListenerAdapter gives empty bodies for all four
 * methods.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IDataSenseJobListener extends IEventHandler {

    void onDataSenseJobRunning(IMuleProject muleProject, IMessageFlowNode messageFlowNode);

    void onDataSenseJobSuccessfulCompletion(IMuleProject muleProject, IMessageFlowNode messageFlowNode);

    void onDataSenseJobCancellation(IMuleProject muleProject, IMessageFlowNode messageFlowNode);

    void onDataSenseJobError(IMuleProject muleProject, IMessageFlowNode messageFlowNode);

}
