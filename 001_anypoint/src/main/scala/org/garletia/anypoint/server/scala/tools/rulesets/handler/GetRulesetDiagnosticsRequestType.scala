package org.garletia.anypoint.server.scala.tools.rulesets.handler

import org.garletia.lsp.feature.RequestType
import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams

/**
 * Binds the ruleset diagnostics params to a result of publish-diagnostics entries; the handler
 * returns it as its request type.
 */
object GetRulesetDiagnosticsRequestType extends RequestType[GetRulesetDiagnosticsParams, Seq[PublishDiagnosticsParams]]
