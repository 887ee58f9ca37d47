/*
 * Declares one callback, notifyChanges, that receives project configuration change parameters.
 */
package org.garletia.anypoint.server.platform.client

import org.garletia.anypoint.server.scala.modules.configuration.notifier.ProjectConfigurationParams

trait AnypointLanguageClient {

  def notifyChanges(params: ProjectConfigurationParams): Unit
}
