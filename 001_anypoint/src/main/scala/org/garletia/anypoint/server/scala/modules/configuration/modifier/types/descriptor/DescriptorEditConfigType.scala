/*
 * Pairs the descriptor-edit client capabilities with DescriptorEditOptions as one configuration
 * type.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

import org.garletia.lsp.ConfigType

case object DescriptorEditConfigType extends ConfigType[DescriptorEditClientCapabilities, DescriptorEditOptions]
