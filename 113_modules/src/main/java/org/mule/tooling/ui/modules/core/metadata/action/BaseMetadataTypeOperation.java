/*
 * Adds storage for a Result from the metadata call to the threaded retrieval flow of
 * BaseGetMetadataOperation, and exposes it through ResultBasedMetadataOperation. Subclasses still
 * supply the messages, the retrieval action and processMetadata.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.mule.common.Result;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public abstract class BaseMetadataTypeOperation extends BaseGetMetadataOperation implements ResultBasedMetadataOperation{
	
	/**
	 * Stays null until setMetadataResult is called, so readers must handle a null result.
	 */
	protected Result<?> metadataResult;
	
	/**
	 * BaseMetadataTypeOperation constructor.
	 */
	public BaseMetadataTypeOperation(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node){
		super(muleProject,muleConfiguration,node);
		
	}
	
	/**
	 * BaseMetadataTypeOperation constructor.
	 */
	public BaseMetadataTypeOperation(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node, boolean showsInForeground){
		super(muleProject,muleConfiguration,node, showsInForeground);
	}
	
	@Override
	public Result<?> getMetadataResult() {
		return metadataResult;
	}

	public void setMetadataResult(Result<?> metadataResult) {
		this.metadataResult = metadataResult;
	}
	
}
