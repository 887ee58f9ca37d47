/*
 * Client-side capability for project configuration notifications, holding only an enabled flag.
 */
package org.garletia.anypoint.server.scala.feature.configuration

case class ProjectConfigurationNotificationClientCapabilities(enabled: Boolean)
