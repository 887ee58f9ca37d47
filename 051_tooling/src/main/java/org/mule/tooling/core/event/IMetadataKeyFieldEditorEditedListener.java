/*
 * Receives an edit to a node's metadata key field editor together with the properties before and
 * after it; the old set is typed read-only, the new one as PropertyCollection.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMetadataKeyFieldEditorEditedListener extends IEventHandler {

	void onMetadataKeyFieldEditorEdited(IMuleProject muleProject, IMessageFlowNode messageFlowNode,
			IReadOnlyPropertyCollection oldProperties, PropertyCollection newProperties);

}
