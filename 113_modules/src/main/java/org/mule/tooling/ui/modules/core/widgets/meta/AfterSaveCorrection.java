package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 *  Service to apply correction to a node and its properties on save. 
 */
public interface AfterSaveCorrection {
	
	/**
	 * Called on save with the node and its properties so they can be adjusted.
	 */
	public void afterSave(IMessageFlowNode node, PropertyCollectionMap properties);
	
}
