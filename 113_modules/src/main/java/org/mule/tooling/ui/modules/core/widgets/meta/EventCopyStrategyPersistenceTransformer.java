/*
 * Maps a child property collection for the serializable event-copy strategy to a flat
 * EVENT_STRATEGY_TYPE property and back. On load the flag is derived from whether that collection
 * exists. After save, a SERIALIZABLE flag is turned back into the collection and the flag is set
 * to null.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Map;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EventCopyStrategyPersistenceTransformer implements AttributesPersistenceTransformer, AfterSaveCorrection{
	
	@Override
	public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
		Map<String, PropertyCollectionMap> propertyCollections = props.getPropertyCollections();
		boolean found = false;
		for (String key : propertyCollections.keySet()) {
			// Matched by prefix because keys carry a suffix after the semicolon, such as the "1"
			// that afterSave appends.
			if (key.startsWith("@http://www.garletia.org/schema/mule/ee/core/serializable-event-copy-strategy;")){
				found =true;
				break;
			}
		}
		// Any matching key yields SERIALIZABLE, and no match yields SIMPLE, including when the map
		// is empty.
		props.addProperty("EVENT_STRATEGY_TYPE", found ? "SERIALIZABLE" : "SIMPLE");
	}

	@Override
	public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {

	}

	@Override
	public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
		String property = props.getProperty("EVENT_STRATEGY_TYPE", null);
		if (property != null) {
			if (property.equals("SERIALIZABLE")){
				props.addPropertyCollection("@http://www.garletia.org/schema/mule/ee/core/serializable-event-copy-strategy;1",new PropertyCollectionMap());
			}
			props.addProperty("EVENT_STRATEGY_TYPE", (String)null);
		}
	}
	
	

}
