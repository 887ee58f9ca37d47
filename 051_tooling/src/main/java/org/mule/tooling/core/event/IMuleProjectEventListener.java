package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Opened and closed receive a plain IProject; the pre-close and pre-delete hooks receive an
 * IMuleProject. Only the pre hooks have no-op defaults, so every implementer must handle opened
 * and closed.
 */
public interface IMuleProjectEventListener extends IEventHandler {

  /**
   * Fired to indicate the a project was opened.
   * 
   * @param project the opened project
   */
  void onMuleProjectOpened(IProject project);

  /**
   * Fired to indicate the a project will be closed.
   * 
   * @param muleProject the closing project
   */
  default void onMuleProjectPreClose(IMuleProject muleProject) {}

  /**
   * Fired to indicate the a project will be deleted.
   * 
   * @param muleProject the project to be deleted
   */
  default void onMuleProjectPreDelete(IMuleProject muleProject) {}

  /**
   * Fired to indicate the a project was closed.
   * 
   * @param project the closed project
   */
  void onMuleProjectClosed(IProject project);

}
