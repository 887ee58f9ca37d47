/*
 * Request module for descriptor editing that records the client's capabilities in applyConfig and
 * registers three handlers: set descriptor, get descriptor and get dependency model. All three
 * handlers share the same configuration provider, and only the set handler also receives the
 * configuration reader.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier

import org.garletia.als.configuration.AlsConfigurationReader
import org.garletia.als.server.RequestModule
import org.garletia.anypoint.server.scala.modules.configuration.modifier.handlers.{
  GetDependencyModelHandler,
  GetDescriptorHandler,
  SetDescriptorHandler
}
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.{
  DescriptorEditClientCapabilities,
  DescriptorEditConfigType,
  DescriptorEditOptions
}
import org.garletia.lsp.ConfigType
import org.garletia.lsp.feature.TelemeteredRequestHandler

import scala.concurrent.Future

class DescriptorEditManager(val config: APBProjectConfigurationProvider, private val configReader: AlsConfigurationReader)
    extends RequestModule[DescriptorEditClientCapabilities, DescriptorEditOptions] {
  private var enabled                                              = true
  private var conf: Option[DescriptorEditClientCapabilities]       = None
  override val `type`: ConfigType[DescriptorEditClientCapabilities, DescriptorEditOptions] = DescriptorEditConfigType
  override def applyConfig(
      config: Option[DescriptorEditClientCapabilities]): DescriptorEditOptions = {
    // With no capabilities given, enabled keeps its previous value, which starts as true.
    config.foreach(c => enabled = c.descriptorEditSupport)
    conf = config
    // The returned options always advertise support, whatever the client sent.
    DescriptorEditOptions(true)
  }

  override def initialize(): Future[Unit] = Future.successful()

  /**
   * Being a val, the three handler instances are created once at construction and reused for every
   * request.
   */
  override val getRequestHandlers: Seq[TelemeteredRequestHandler[_, _]] = Seq(
    new SetDescriptorHandler(config, configReader),
    new GetDescriptorHandler(config),
    new GetDependencyModelHandler(config)
  )
}
