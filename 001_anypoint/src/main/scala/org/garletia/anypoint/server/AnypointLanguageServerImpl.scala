/*
 * Language server that keeps the base behaviour over the same inner server but hands out
 * Anypoint-specific text document and workspace services.
 */
package org.garletia.anypoint.server

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate
import org.garletia.als.server.lsp4j.LanguageServerImpl
import org.garletia.als.server.protocol.LanguageServer

class AnypointLanguageServerImpl(private val inner: LanguageServer) extends LanguageServerImpl(inner) {
  private val textDocumentService = new AnypointTextDocumentServiceImpl(inner)
  private val workspaceService    = new AnypointWorkspaceServiceImpl(inner)

  /**
   * JsonDelegate makes lsp4j route the custom service's JSON-RPC requests through this server.
   */
  @JsonDelegate
  override def getTextDocumentService(): AnypointCustomTextDocumentService = textDocumentService
  override def getWorkspaceService(): AnypointWorkspaceServiceImpl         = workspaceService
}
