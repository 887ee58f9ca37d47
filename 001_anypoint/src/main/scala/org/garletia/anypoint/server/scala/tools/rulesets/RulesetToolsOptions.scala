/*
 * Options answer from RulesetToolsManager.applyConfig, where supported is always true.
 */
package org.garletia.anypoint.server.scala.tools.rulesets

case class RulesetToolsOptions(supported: Boolean)
