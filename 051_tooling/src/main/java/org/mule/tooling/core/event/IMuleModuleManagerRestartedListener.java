package org.mule.tooling.core.event;

import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * The restarted manager instance is passed in with the event.
 */
public interface IMuleModuleManagerRestartedListener extends IEventHandler {

  /**
   * Fired to indicate that the module manager was restarted.
   * 
   * @param moduleManager the restarted module manager
   */
  void onMuleModuleManagerRestarted(IMuleModuleManager moduleManager);

}
