/*
 * Fetches input metadata for one argument of a flow node, then caches it or reports the failure.
 * The base class runs executeMetadataRetrieverRunnableAction on a separate thread, and that method
 * stores the descriptor returned by MetadataRetrievalManager. processMetadata reads that
 * descriptor afterwards, and only when the run was not interrupted.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;

public class GetInputMetadata extends GetInputOutputMetadata{

	private String argumentId;
	
	/**
	 * GetInputMetadata constructor.
	 */
	public GetInputMetadata(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node, String argumentId){
		this(muleProject,muleConfiguration,node,argumentId,false);
	}
	
	/**
	 * GetInputMetadata constructor.
	 */
	public GetInputMetadata(IMuleProject muleProject,MuleConfiguration muleConfiguration, MessageFlowNode node, String argumentId, boolean showsInForeground){
		super(muleProject,muleConfiguration,node, false, showsInForeground);
		this.argumentId = argumentId;
	}
	
	@Override
	public void processMetadata() {
		boolean isDynamicArgument = false;
		MetadataHelpers.ExtendedArgumentData dynamicInputArgument = MetadataHelpers.getDynamicInputArgument(node);
		if(dynamicInputArgument != null){
			// The argument counts as dynamic only when its id equals the name of the node's
			// dynamic input argument; for any other argument nothing is cached or reported.
			isDynamicArgument = dynamicInputArgument.getArgName().equals(argumentId);
		}
		
		if(MetadataHelpers.connectorHasMetadata(this.node) && isDynamicArgument){
			String configRefName = MetadataUtils.getGlobalReference(this.node);
			String operationName = MetadataUtils.getOperationName(this.node);
			String typeName = MetadataHelpers.getTypeAttributeName(this.node);
			String typeValue = MetadataUtils.getTypeValue(this.node, typeName);
			
			//Getting the metadata type.	
			Result<MetaData> resultInputMetaData = this.metadataDescriptor.getInputMetaData();
			// A null result, or any status other than SUCCESS, opens an error notification for
			// this operation.
			if(resultInputMetaData  != null && resultInputMetaData.getStatus() == Result.Status.SUCCESS){
				if(this.metadataDescriptor.needsCaching()){
					MetaData inputMetaData = resultInputMetaData.get();
					// The cache key is the project, the global config reference, the operation
					// name and the value of the node's type attribute; the final argument is null,
					// since only input metadata is at hand.
					MetadataCacheManager.add(this.muleProject,configRefName,operationName,typeValue,inputMetaData,null);
				}
			}else{	
				DataSenseJobNotificationsUtils.openErrorNotification(this,this.metadataDescriptor);
			}
		}
	}
	
	@Override
	public String getInfoMessage() {
		return new StringBuilder().append("Retrieving")
				.append(getNodeName())
				.append("input object structure...").toString();
	}
	
	@Override
	protected void executeMetadataRetrieverRunnableAction(final IProgressMonitor progressMonitor) {
		// Runs on the retriever thread; the descriptor is replaced by whatever
		// MetadataRetrievalManager returns for this argument, and the progress monitor is passed
		// on to it.
		setMetadataDescriptor(MetadataRetrievalManager.getInputMetadata(this.muleProject,this.muleConfiguration, this.node, this.argumentId,progressMonitor));
	}

}
