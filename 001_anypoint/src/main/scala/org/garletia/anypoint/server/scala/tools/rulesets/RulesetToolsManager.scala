/*
 * Request module that exposes ruleset tools. It registers a single request handler,
 * GetRulesetDiagnosticsHandler, built over the shared workspace manager. When configuration is
 * applied, it records the client's capability. Initialization has no work and completes
 * immediately.
 */
package org.garletia.anypoint.server.scala.tools.rulesets

import org.garletia.als.server.RequestModule
import org.garletia.als.server.workspace.WorkspaceManager
import org.garletia.anypoint.server.scala.tools.rulesets.handler.GetRulesetDiagnosticsHandler
import org.garletia.lsp.ConfigType
import org.garletia.lsp.feature.TelemeteredRequestHandler
import scala.concurrent.Future

class RulesetToolsManager(workspaceManager: WorkspaceManager) extends RequestModule[RulesetToolsClientCapabilities, RulesetToolsOptions]{
  override val `type`: ConfigType[RulesetToolsClientCapabilities, RulesetToolsOptions] = RulesetToolsConfigType

  private var enabled: Boolean = true

  private var conf: Option[RulesetToolsClientCapabilities] = None

  /**
   * A None config keeps enabled at its previous value but resets conf to None.
   */
  override def applyConfig(config: Option[RulesetToolsClientCapabilities]): RulesetToolsOptions = {
    config.foreach { c =>
      enabled = c.rulesetToolsSupport
    }
    conf = config

    // Reports support regardless of what the client sent.
    RulesetToolsOptions(true)
  }

  override val getRequestHandlers: Seq[TelemeteredRequestHandler[_, _]] =
    List(new GetRulesetDiagnosticsHandler(workspaceManager))

  override def initialize(): Future[Unit] = Future.successful(())

}
