/*
 * Pairs the ruleset tools capability type with its options type for this module.
 */
package org.garletia.anypoint.server.scala.tools.rulesets

import org.garletia.lsp.ConfigType

object RulesetToolsConfigType
    extends ConfigType[RulesetToolsClientCapabilities, RulesetToolsOptions]
