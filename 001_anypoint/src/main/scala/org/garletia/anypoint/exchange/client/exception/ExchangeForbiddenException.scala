/*
 * Exception carrying one message string, passed unchanged to Exception's constructor.
 */
package org.garletia.anypoint.exchange.client.exception

case class ExchangeForbiddenException(message: String) extends Exception(message)
