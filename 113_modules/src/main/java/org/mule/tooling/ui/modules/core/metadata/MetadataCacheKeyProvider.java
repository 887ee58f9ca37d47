/*
 * Maps a message-flow node to a string key; the implementations here take it from the node's
 * component id or its name property.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface MetadataCacheKeyProvider {

  String getKey(IMessageFlowNode node);
}
