/*
 * Filters LSP text-sync notifications before they reach the inherited TextDocumentManager
 * handlers. Descriptor files and anything under the platform cache path are dropped with a debug
 * log. The exception is a changed descriptor: the configuration provider parses it, and after that
 * every TextListener gets CHANGE_CONFIG for the descriptor's folder. All other documents go to the
 * inherited handlers.
 */
package org.garletia.anypoint.server.scala.textsync

import org.garletia.als.logger.Logger
import org.garletia.als.server.modules.ast.{CHANGE_CONFIG, TextListener}
import org.garletia.als.server.protocol.textsync.DidFocusParams
import org.garletia.als.server.textsync.{TextDocumentContainer, TextDocumentManager}
import org.garletia.anypoint.server.CachePath
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.apb.project.internal.parser.APBEnv
import org.garletia.lsp.textsync.{DidChangeTextDocumentParams, DidCloseTextDocumentParams, DidOpenTextDocumentParams}
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
class AnypointTextDocumentSync(val configProvider: APBProjectConfigurationProvider,
                               override val uriToEditor: TextDocumentContainer,
                               override val dependencies: List[TextListener])
    extends TextDocumentManager {

  override def didChange(params: DidChangeTextDocumentParams): Future[Unit] =
    // This check runs before isProjectFile, which also matches descriptors, so descriptor edits
    // are processed here rather than ignored. Opens, closes and focus on descriptors fall into the
    // ignore branch of the other handlers.
    if (APBEnv.isDescriptorFile(params.textDocument.uri))
      // Runs on the global execution context. The future finishes when handleDescriptorChange
      // returns, and the listener signal comes later from the provider's foreach callback.
      Future {
        handleDescriptorChange(params)
      } else if (isProjectFile(params.textDocument.uri)) {
      Logger.debug(s"${params.textDocument.uri} was ignored because it is a project file",
                   "AnypointTextDocumentSync",
                   "didChange")
      Future.unit
    } else super.didChange(params)

  override def didOpen(params: DidOpenTextDocumentParams): Future[Unit] =
    if (isProjectFile(params.textDocument.uri)) {
      Logger.debug(s"${params.textDocument.uri} was ignored because it is a project file",
                   "AnypointTextDocumentSync",
                   "didOpen")
      Future.unit
    } else super.didOpen(params)

  override def didClose(params: DidCloseTextDocumentParams): Future[Unit] =
    if (isProjectFile(params.textDocument.uri)) {
      Logger.debug(s"${params.textDocument.uri} was ignored because it is a project file",
                   "AnypointTextDocumentSync",
                   "didClose")
      Future.unit
    } else super.didClose(params)

  override def didFocus(params: DidFocusParams): Future[Unit] =
    if (isProjectFile(params.uri)) {
      Logger.debug(s"${params.uri} was ignored because it is a project file", "AnypointTextDocumentSync", "didFocus")
      Future.unit
    } else super.didFocus(params)

  private def isProjectFile(uri: String) = {
    // The cache-path match is a case-insensitive prefix test. If getUri yields nothing, only
    // descriptor files count as project files.
    APBEnv.isDescriptorFile(uri) || CachePath
      .getUri(configProvider.platform)
      .exists(cp => uri.toLowerCase().startsWith(cp.toLowerCase()))
  }

  private def handleDescriptorChange(params: DidChangeTextDocumentParams): Unit = {
    val folder = params.textDocument.uri.substring(0, params.textDocument.uri.lastIndexOf("/") + 1)
    // Only the text of the first content change is passed on as the descriptor content.
    configProvider
      .handleDescriptor(folder, params.contentChanges.head.text)
      .foreach { _ =>
        sendUpdateSignal(folder)
      }
  }

  /**
   * Each listener receives the folder, not the descriptor URI.
   */
  private def sendUpdateSignal(folder: String): Unit =
    dependencies.foreach(_.notify(folder, CHANGE_CONFIG))
}
