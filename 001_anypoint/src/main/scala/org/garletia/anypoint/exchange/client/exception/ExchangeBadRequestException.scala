/*
 * Case-class exception whose message field becomes the Exception detail message.
 */
package org.garletia.anypoint.exchange.client.exception

case class ExchangeBadRequestException(message: String) extends Exception(message)
