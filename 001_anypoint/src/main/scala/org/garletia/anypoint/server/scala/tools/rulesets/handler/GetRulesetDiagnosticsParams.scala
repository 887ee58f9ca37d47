/*
 * Request payload: target document uri, raw report text and ruleset profile uri.
 */
package org.garletia.anypoint.server.scala.tools.rulesets.handler

case class GetRulesetDiagnosticsParams(uri: String, reportContent: String, profileUri: String)
