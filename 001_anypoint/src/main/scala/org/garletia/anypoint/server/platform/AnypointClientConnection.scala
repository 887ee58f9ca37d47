/*
 * Sends each server-side notification to every registered client. Diagnostics, telemetry and
 * configuration changes go to the clients added by connect. Serialization and project-file notices
 * go to those added by connectAls. Registration appends under the object lock, while notifications
 * read the volatile list without locking, so a send uses the list as it stood at that moment. Only
 * connected clients that also implement AnypointLanguageClient receive notifyChanges.
 */
package org.garletia.anypoint.server.platform

import org.garletia.als.server.feature.serialization.SerializationResult
import org.garletia.als.server.feature.workspace.FilesInProjectParams
import org.garletia.als.server.protocol.client.AlsLanguageClient
import org.garletia.anypoint.server.platform.client.AnypointLanguageClient
import org.garletia.anypoint.server.scala.modules.configuration.notifier.ProjectConfigurationParams
import org.garletia.lsp.client.LspLanguageClient
import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams
import org.garletia.lsp.feature.telemetry.TelemetryMessage

/**
 * The server's side of the connection to its clients: every notification goes to each client
 * connected for it. Configuration changes go to the connected clients that take them.
 */
class AnypointClientConnection[T] extends LspLanguageClient with AlsLanguageClient[T] with AnypointLanguageClient {

  /**
   * The lists are replaced, never changed in place, so a notification iterating one cannot see a
   * concurrent connect alter it.
   */
  @volatile private var clients: List[LspLanguageClient]       = Nil
  @volatile private var alsClients: List[AlsLanguageClient[T]] = Nil

  def connect(client: LspLanguageClient): Unit       = synchronized { clients = clients :+ client }
  def connectAls(client: AlsLanguageClient[T]): Unit = synchronized { alsClients = alsClients :+ client }

  override def publishDiagnostic(params: PublishDiagnosticsParams): Unit = clients.foreach(_.publishDiagnostic(params))

  override def notifyTelemetry(params: TelemetryMessage): Unit = clients.foreach(_.notifyTelemetry(params))

  override def notifySerialization(params: SerializationResult[T]): Unit = alsClients.foreach(_.notifySerialization(params))

  override def notifyProjectFiles(params: FilesInProjectParams): Unit = alsClients.foreach(_.notifyProjectFiles(params))

  override def notifyChanges(params: ProjectConfigurationParams): Unit =
    clients.collect { case client: AnypointLanguageClient => client }.foreach(_.notifyChanges(params))
}
