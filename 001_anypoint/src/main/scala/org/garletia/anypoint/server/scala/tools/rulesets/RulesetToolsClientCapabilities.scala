/*
 * Client capability flag for ruleset tools, which applyConfig copies into the manager.
 */
package org.garletia.anypoint.server.scala.tools.rulesets

case class RulesetToolsClientCapabilities(rulesetToolsSupport: Boolean)
