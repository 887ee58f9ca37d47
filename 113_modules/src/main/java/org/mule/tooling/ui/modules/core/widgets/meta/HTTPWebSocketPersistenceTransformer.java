package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Converts the idea that WebSocket config is present in the XML or not into the simple checkbox
 * "Enable WebSocket" present in the UI.
 */
public class HTTPWebSocketPersistenceTransformer implements AttributesPersistenceTransformer, AfterSaveCorrection {

	/**
	 * Runs after save. The first WebSocket collection is dropped when its "enableWebSocket" flag
	 * is absent or "false"; otherwise only the flag is cleared. When none exists, an empty one is
	 * added.
	 */
	@Override
	public void afterSave(IMessageFlowNode node, PropertyCollectionMap props) {
		Map<String, PropertyCollectionMap> collections = props.getPropertyCollections();

		Set<String> keySet = collections.keySet();
		boolean found = false;
		// Only the first key with the WebSocket prefix is handled.
		for (String key : keySet) {
			if (key.startsWith("@http://www.garletia.org/schema/mule/http/websocket;")) {
				PropertyCollectionMap collection = collections.get(key);
				
				String flagValue = collection.getProperty("enableWebSocket", "false");
				if("false".equals(flagValue)) {
					// remove
					collections.remove(key);
				} else {
					// remove the temporal property in the collection
					collection.addProperty("enableWebSocket", (String) null);
				}
				
				found = true;
				// Stopping here means the loop never goes on over a key set it has just changed.
				break;
			}
		}
		
		if(!found) {
			// no WebSocket collection yet: add an empty one
			collections.put("@http://www.garletia.org/schema/mule/http/websocket;1", new PropertyCollectionMap());
		}
		
		// remove the temporal property in the main collection
		props.addProperty("enableWebSocket", (String) null);
	}

	@Override
	public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
		// nothing by default
	}

	@Override
	public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {

	}

}
