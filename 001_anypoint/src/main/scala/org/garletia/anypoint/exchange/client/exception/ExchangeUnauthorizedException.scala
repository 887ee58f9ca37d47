/*
 * Wraps a message string as an Exception; equal messages compare equal.
 */
package org.garletia.anypoint.exchange.client.exception

case class ExchangeUnauthorizedException(message: String) extends Exception(message)
