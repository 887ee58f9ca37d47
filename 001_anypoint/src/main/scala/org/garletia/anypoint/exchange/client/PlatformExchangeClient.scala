package org.garletia.anypoint.exchange.client

import org.garletia.anypoint.server.platform.client.exchange.ExchangeClientConnectionProvider
import org.garletia.apb.repository.client.scala.exchange.ExchangeClient

/**
 * The Exchange client of the platform, reaching Exchange with the token, organization, owner and
 * endpoint of its provider.
 */
case class PlatformExchangeClient(provider: ExchangeClientConnectionProvider) extends ExchangeClient
