/*
 * Language client that accepts project-configuration change notifications and ignores them.
 */
package org.garletia.anypoint.server

import org.garletia.anypoint.server.platform.client.AnypointLanguageClient
import org.garletia.anypoint.server.scala.modules.configuration.notifier.ProjectConfigurationParams

class AnypointProtocolConnectionClient extends AnypointLanguageClient {
  override def notifyChanges(params: ProjectConfigurationParams): Unit = {}
}
