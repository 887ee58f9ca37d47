/*
 * Holds one flag telling whether the client supports descriptor edits.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor

case class DescriptorEditClientCapabilities(descriptorEditSupport: Boolean)
