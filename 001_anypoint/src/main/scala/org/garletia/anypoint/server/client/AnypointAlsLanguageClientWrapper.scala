/*
 * Adapts an AnypointAlsLanguageClientExtensions to the LSP, Anypoint and ALS client traits by
 * forwarding each notification to the matching method on the wrapped object, with serialization
 * results typed to StringWriter.
 */
package org.garletia.anypoint.server.client

import java.io.StringWriter

import org.garletia.als.server.feature.serialization.SerializationResult
import org.garletia.als.server.feature.workspace.FilesInProjectParams
import org.garletia.als.server.protocol.client.AlsLanguageClient
import org.garletia.anypoint.server.platform.client.AnypointLanguageClient
import org.garletia.anypoint.server.scala.modules.configuration.notifier.ProjectConfigurationParams
import org.garletia.lsp.Lsp4JConversions._
import org.garletia.lsp.client.LspLanguageClient
import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams
import org.garletia.lsp.feature.telemetry.TelemetryMessage

case class AnypointAlsLanguageClientWrapper(private val inner: AnypointAlsLanguageClientExtensions)
    extends LspLanguageClient
    with AnypointLanguageClient
    with AlsLanguageClient[StringWriter] {

  /**
   * The singular publishDiagnostic goes to the wrapped client's plural publishDiagnostics.
   */
  override def publishDiagnostic(params: PublishDiagnosticsParams): Unit =
    inner.publishDiagnostics(params)

  /**
   * Telemetry is delivered through the wrapped client's telemetryEvent.
   */
  override def notifyTelemetry(params: TelemetryMessage): Unit =
    inner.telemetryEvent(params)

  override def notifySerialization(params: SerializationResult[StringWriter]): Unit =
    inner.publishSerialization(params)

  override def notifyProjectFiles(params: FilesInProjectParams): Unit =
    inner.publishProjectFiles(params)

  /**
   * Project configuration changes reach the wrapped client through its notifyChanges.
   */
  override def notifyChanges(params: ProjectConfigurationParams): Unit =
    inner.notifyChanges(params)
}
