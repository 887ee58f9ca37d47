/*
 * Server-side options for project configuration notifications, reduced to one enabled flag.
 */
package org.garletia.anypoint.server.scala.feature.configuration

case class ProjectConfigurationNotificationOptions(enabled: Boolean)
