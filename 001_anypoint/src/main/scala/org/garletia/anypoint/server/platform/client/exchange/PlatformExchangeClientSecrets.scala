/*
 * Mixin supplying default factories: an Exchange client built from a connection provider, and a
 * platform directory resolver.
 */
package org.garletia.anypoint.server.platform.client.exchange

import org.garletia.als.configuration.ClientDirectoryResolver
import org.garletia.anypoint.exchange.client.{PlatformDirectoryResolver, PlatformExchangeClient}
import org.garletia.apb.repository.client.scala.exchange.ExchangeClient

trait PlatformExchangeClientSecrets {

  def getExchangeClient(provider: ExchangeClientConnectionProvider): ExchangeClient = {
    PlatformExchangeClient(provider)
  }

  /**
   * Declared as a def, so the resolver factory runs on every access rather than once.
   */
  def getPlatformDirectoryResolver: ClientDirectoryResolver = PlatformDirectoryResolver()
}
