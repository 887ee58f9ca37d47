package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Only the project is passed, not which types changed.
 */
public interface IDataSenseTypeChangedListener extends IEventHandler {

  /**
   * Fired when the DataSense types of a project have changed.
   * 
   * @param muleProject
   */
  void onDataSenseTypesChanged(IMuleProject muleProject);

}
