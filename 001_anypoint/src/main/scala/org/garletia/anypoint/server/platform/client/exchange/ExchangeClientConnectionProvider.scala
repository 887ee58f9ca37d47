/*
 * Supplies four string accessors: token, organization id, owner id and endpoint.
 */
package org.garletia.anypoint.server.platform.client.exchange

trait ExchangeClientConnectionProvider {

  def getToken: String

  def getOrganizationId: String

  def getOwnerId: String

  def getEndpoint: String
}
