/*
 * Groups a workspace identifier with optional descriptor values: version, main, name, classifier,
 * packaging, GAV coordinates and a dependency list. The companion adds a shorter constructor for
 * requests that carry only dependencies.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

import org.garletia.apb.project.client.scala.model.Gav
import org.garletia.lsp.feature.common.TextDocumentIdentifier

case class DescriptorRequest(workspaceUri: TextDocumentIdentifier,
                             descriptorVersion: Option[String],
                             main: Option[String],
                             name: Option[String],
                             classifier: Option[String],
                             packaging: Option[String],
                             gav: Option[Gav],
                             dependencies: Option[Seq[DependencyRequest]])

object DescriptorRequest {
  /**
   * The six scalar fields become None, and the sequence is wrapped in Some, so an empty Seq still
   * gives Some(Seq()) rather than None.
   */
  def apply(workspaceUri: TextDocumentIdentifier, dependencies: Seq[DependencyRequest]): DescriptorRequest =
    DescriptorRequest(workspaceUri, None, None, None, None, None, None, Some(dependencies))
}
