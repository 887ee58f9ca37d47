package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 *  Service to apply correction after the model is loaded and transformed from XML. 
 */
public interface AfterLoadCorrection {
	
	/**
	 * Called with the node and its properties once loading from XML has finished.
	 */
	public void afterLoad(IMessageFlowNode node, PropertyCollectionMap properties);
	
}
