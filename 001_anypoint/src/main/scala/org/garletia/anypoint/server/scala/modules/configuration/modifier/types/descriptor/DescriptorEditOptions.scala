/*
 * Immutable value with a single Boolean flag named supported.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

case class DescriptorEditOptions(supported: Boolean)
