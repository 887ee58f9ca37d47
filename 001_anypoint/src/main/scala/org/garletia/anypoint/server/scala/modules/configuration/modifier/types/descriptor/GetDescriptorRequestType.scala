package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

import org.garletia.lsp.feature.RequestType
import org.garletia.lsp.feature.common.TextDocumentIdentifier

/**
  * Requests the descriptor of a workspace, if there is one.
  */
object GetDescriptorRequestType extends RequestType[TextDocumentIdentifier, Option[String]]
