package org.garletia.anypoint.server

import java.util
import java.util.concurrent.CompletableFuture

import org.eclipse.{lsp4j => l}
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.TextDocumentService
import org.garletia.anypoint.server.features.descriptor.DependencyModel
import org.garletia.anypoint.server.features.descriptor.modify.DescriptorRequest
import org.garletia.anypoint.server.scala.tools.rulesets.handler.GetRulesetDiagnosticsParams

/**
 * The requests this extension adds to the text document service. LSP4J answers each annotated
 * method under its annotation's name, the same names the client extensions use.
 */
trait AnypointCustomTextDocumentService extends TextDocumentService {

  @JsonRequest("setDescriptor")
  def setDescriptor(params: DescriptorRequest): CompletableFuture[l.WorkspaceEdit]

  @JsonRequest("getDescriptor")
  def getDescriptor(params: l.TextDocumentIdentifier): CompletableFuture[String]

  @JsonRequest("getDependencyModel")
  def getDependencyModel(params: l.TextDocumentIdentifier): CompletableFuture[util.List[DependencyModel]]

  @JsonRequest("getRulesetDiagnostics")
  def getRulesetDiagnostics(params: GetRulesetDiagnosticsParams): CompletableFuture[util.List[l.PublishDiagnosticsParams]]
}
