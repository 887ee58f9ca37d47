package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Only the project is passed, not what changed in its metadata definition.
 */
public interface IMetadataDefinitionChangedListener extends IEventHandler {

  /**
   * Fired to indicate that the metadata definition of a project has changed.
   *
   * @param muleProject - the project whose metadata definition changed.
   */
  void onMetadataDefinitionChanged(IMuleProject muleProject);

}
