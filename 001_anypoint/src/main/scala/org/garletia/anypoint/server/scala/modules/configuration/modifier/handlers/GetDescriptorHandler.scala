/*
 * Returns the descriptor of the project that holds a document URI, rendered to text by render, or
 * None. task takes the optional future from the configuration provider and renders the descriptor
 * only when the configuration is a Left. A Right result, or no configuration at all, yields None,
 * matching the empty value given to the telemetry base.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.handlers

import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.GetDescriptorRequestType
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.lsp.feature.TelemeteredRequestHandler
import org.garletia.lsp.feature.common.TextDocumentIdentifier
import org.garletia.lsp.feature.telemetry.MessageTypes.MessageTypes

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class GetDescriptorHandler(config: APBProjectConfigurationProvider)
    extends TelemeteredRequestHandler[TextDocumentIdentifier, Option[String]] {

  override def `type`: GetDescriptorRequestType.type = GetDescriptorRequestType

  override def task(params: TextDocumentIdentifier): Future[Option[String]] = {
    config
      .getProjectConfig(params.uri)
      .map(_.flatMap({
        case Left(l) => render(l.descriptor).map(Option(_))
        case _       => Future.successful(None)
      }))
      .getOrElse(Future.successful(None))
  }

  override protected def code(params: TextDocumentIdentifier): String = "GetDescriptorHandler"

  override protected def beginType(params: TextDocumentIdentifier): MessageTypes = "BEGIN_GET_DESCRIPTOR"

  override protected def endType(params: TextDocumentIdentifier): MessageTypes = "END_GET_DESCRIPTOR"

  override protected def msg(params: TextDocumentIdentifier): String =
    s"Request get description for workspace uri: ${params.uri}"

  override protected def uri(params: TextDocumentIdentifier): String = params.uri

  /**
   * The empty answer is a present value that holds no descriptor.
   */
  override protected val empty: Option[Option[String]] = Some(None)
}
