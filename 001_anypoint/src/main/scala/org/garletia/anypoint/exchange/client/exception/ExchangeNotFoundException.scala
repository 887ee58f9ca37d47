/*
 * Case-class exception; pattern matching can extract its message, also its getMessage.
 */
package org.garletia.anypoint.exchange.client.exception

case class ExchangeNotFoundException(message: String) extends Exception(message)
