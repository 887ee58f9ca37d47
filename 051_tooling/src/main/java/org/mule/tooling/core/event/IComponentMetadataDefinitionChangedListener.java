/*
 * Told which project's component metadata definition changed and which CompenentMetadataType the
 * change concerns.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IComponentMetadataDefinitionChangedListener extends IEventHandler {

  void onComponentMetadataDefinitionChanged(IMuleProject muleProject,
      ComponentMetadataDefinitionChangedEvent.CompenentMetadataType metadataType);

}
