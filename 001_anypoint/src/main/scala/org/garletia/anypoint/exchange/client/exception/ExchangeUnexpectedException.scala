/*
 * Case-class exception that stores one message and forwards it to Exception.
 */
package org.garletia.anypoint.exchange.client.exception

case class ExchangeUnexpectedException(message: String) extends Exception(message)
