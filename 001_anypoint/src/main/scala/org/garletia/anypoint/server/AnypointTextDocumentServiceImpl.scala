/*
 * Serves custom descriptor, dependency-model and ruleset-diagnostics requests by looking up the
 * inner server's handler for each request type, running it, and converting its Scala result into
 * the value of an lsp4j-style CompletableFuture. Every request first goes through resolveHandler,
 * so a request type with no registered handler throws UnsupportedOperationException in the calling
 * thread before any future is created.
 */
package org.garletia.anypoint.server

import java.util.concurrent.CompletableFuture

import amf.aml.internal.convert.VocabulariesClientConverter
import org.eclipse.{lsp4j => l}
import org.garletia.als.server.lsp4j.TextDocumentServiceImpl
import org.garletia.als.server.protocol.LanguageServer
import org.garletia.anypoint.server.converters.AnypointAlsJConversions
import org.garletia.anypoint.server.features.descriptor.DependencyModel
import org.garletia.anypoint.server.features.descriptor.modify.DescriptorRequest
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.dependency.{
  GetDependencyModelRequestType,
  DependencyModel => InternalDependencyModel
}
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.{
  GetDescriptorRequestType,
  SetDescriptorRequestType
}
import org.garletia.anypoint.server.scala.tools.rulesets.handler.{GetRulesetDiagnosticsParams, GetRulesetDiagnosticsRequestType}
import org.garletia.lsp.Lsp4JConversions
import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams
import org.garletia.lsp.edit.WorkspaceEdit
import org.garletia.lsp.feature.{RequestHandler, RequestType}

import _root_.scala.collection.JavaConverters._
import _root_.scala.concurrent.ExecutionContext.Implicits.{global => ec}

class AnypointTextDocumentServiceImpl(private val inner: LanguageServer)
    extends TextDocumentServiceImpl(inner)
    with AnypointCustomTextDocumentService {

  import AnypointAlsJConversions._

  /**
   * inner.resolveHandler returns an Option; an empty one becomes an exception thrown to the caller
   * rather than a failed future.
   */
  private def resolveHandler[P, R](`type`: RequestType[P, R]): RequestHandler[P, R] = {
    val maybeHandler = inner.resolveHandler(`type`)
    if (maybeHandler.isEmpty) throw new UnsupportedOperationException
    else maybeHandler.get
  }

  /**
   * The handler's WorkspaceEdit is turned into its lsp4j form by lsp4JWorkspaceEdit to give the
   * returned future its value.
   */
  override def setDescriptor(params: DescriptorRequest): CompletableFuture[l.WorkspaceEdit] =
    Lsp4JConversions.javaFuture(
      resolveHandler(SetDescriptorRequestType).apply(params),
      (workspaceEdit: WorkspaceEdit) => Lsp4JConversions.lsp4JWorkspaceEdit(workspaceEdit)
    )

  /**
   * The handler yields Option[String]; string, from AnypointAlsJConversions, turns it into the
   * plain String this request returns.
   */
  override def getDescriptor(params: l.TextDocumentIdentifier): CompletableFuture[String] =
    Lsp4JConversions.javaFuture(
      resolveHandler(GetDescriptorRequestType).apply(params),
      (optional: Option[String]) => string(optional)
    )

  /**
   * The handler's Seq of internal dependency models is converted by clientListDependencyModel into
   * the client list of the client-facing DependencyModel.
   */
  override def getDependencyModel(
      params: l.TextDocumentIdentifier): CompletableFuture[VocabulariesClientConverter.ClientList[DependencyModel]] =
    Lsp4JConversions.javaFuture(
      resolveHandler(GetDependencyModelRequestType).apply(params),
      (dependencyModel: Seq[InternalDependencyModel]) => clientListDependencyModel(dependencyModel)
    )

  /**
   * Diagnostics per file, each converted to its lsp4j form.
   */
  override def getRulesetDiagnostics(
      params: GetRulesetDiagnosticsParams): CompletableFuture[java.util.List[l.PublishDiagnosticsParams]] =
    // Each file's PublishDiagnosticsParams is converted on its own, and asJava exposes the results
    // as a java.util.List.
    Lsp4JConversions.javaFuture(
      resolveHandler(GetRulesetDiagnosticsRequestType).apply(params),
      (diagnostics: Seq[PublishDiagnosticsParams]) =>
        diagnostics.map(Lsp4JConversions.lsp4JPublishDiagnosticsParams).asJava
    )
}
