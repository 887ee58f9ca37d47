/*
 * Decides whether MEL completion applies to a given flow node.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface MELCompletionFilter {
	
	public boolean accept(IMessageFlowNode node);

}
