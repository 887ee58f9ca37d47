/*
 * Keeps one process-wide optional cache path that can be set or cleared, and reads it back as a
 * raw string or as an AMF URI for a platform.
 */
package org.garletia.anypoint.server

import amf.core.internal.remote.Platform
import org.garletia.als.common.URIImplicits._
import org.garletia.als.logger.Logger

object CachePath {

  private var path: Option[String] = None

  def setPath(path: Option[String]): Unit = {
    path match {
      case Some(value) => Logger.debug(s"With cache path $value", "CachePath", "setPath")
      case None        => Logger.debug(s"Clean cache path", "CachePath", "setPath")
    }

    this.path = path
  }

  def getPath: Option[String]                  = path
  /**
   * Stays None while no path is set.
   */
  def getUri(platform: Platform): Option[String] = getPath.map(_.toAmfUri(platform))
}
