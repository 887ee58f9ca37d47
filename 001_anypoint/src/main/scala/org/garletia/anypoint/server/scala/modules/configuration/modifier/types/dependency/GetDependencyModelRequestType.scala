/*
 * Declares a request that takes a text document identifier and answers with a sequence of
 * dependency models.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.dependency

import org.garletia.lsp.feature.RequestType
import org.garletia.lsp.feature.common.TextDocumentIdentifier

object GetDependencyModelRequestType
    extends RequestType[TextDocumentIdentifier, Seq[DependencyModel]]
