package org.garletia.anypoint.server.scala.modules.configuration.notifier

/**
 * Tells the client that the project configuration of a workspace folder changed.
 */
case class ProjectConfigurationParams(folder: String)
