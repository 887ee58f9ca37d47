package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Defines the strategy used to know when the metadata of a connector entity should be fetched.
 */
public interface IMetadataStrategy {

	/**
	 * Returns true if the metadata for the nodeWithNewProperties could be fetched and the node's metadata has been updated.
	 * 
	 * This method is intended to be called on after a new entity node is saved.
	 * @param oldProperties - the properties of the node before the save
	 * @param nodeWithNewProperties - cannot be null
	 *  
	 * @return true if the metadata could be fetched 
	 */
	boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration);
	
	/**
	 * Variant with a forceRefresh flag. As in the base overload, nodeWithNewProperties must not be
	 * null, and true means the metadata was fetched.
	 */
	boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean forceRefresh);

	/**
	 * Variant that also takes finalSave. DataSenseEditorController forces a save whenever
	 * isMetadataAlreadyInCache below returns false.
	 */
	boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean forceRefresh, boolean finalSave);
	
	/**
	 * Returns the strategy id.
	 */
	String getId();
	
	/**
	 * Returns true if the metadata has been already fetched, or false if not. 
	 */
	boolean isMetadataAlreadyInCache(IMessageFlowNode messageFlowNode, IMuleProject muleProject, MuleConfiguration muleConfiguration);
}
