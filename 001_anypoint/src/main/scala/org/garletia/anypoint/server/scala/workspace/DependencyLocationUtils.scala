package org.garletia.anypoint.server.scala.workspace

object DependencyLocationUtils {

  /**
   * An absolute path (or uri) stays as it is; a relative one is taken from the cache path when one
   * is set. None when the dependency was not resolved.
   */
  def getFixedLocationPath(absolutePath: Option[String], cachePath: Option[String]): Option[String] =
    absolutePath.map { path =>
      if (path.startsWith("/") || path.contains(":")) path
      else cachePath.map(cache => s"${cache.stripSuffix("/")}/$path").getOrElse(path)
    }
}
