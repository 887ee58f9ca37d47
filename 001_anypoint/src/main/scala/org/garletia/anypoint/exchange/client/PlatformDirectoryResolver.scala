/*
 * Answers the server's directory questions from the local file system, each answer already
 * completed when returned. Every method first turns its argument into a path with toPath, so plain
 * paths and file uris are both accepted.
 */
package org.garletia.anypoint.exchange.client

import java.net.URI
import java.nio.file.{Files, Path, Paths}

import java.util.concurrent.CompletableFuture
import java.util.stream.Collectors

import org.garletia.als.configuration.ClientDirectoryResolver

/**
 * Resolves directories on the local file system; paths may be plain or file uris.
 */
case class PlatformDirectoryResolver() extends ClientDirectoryResolver {

  /**
   * A string containing "://" is parsed as a URI. Parsing or resolving errors are thrown from the
   * calling method instead of returning a failed future.
   */
  private def toPath(path: String): Path = if (path.contains("://")) Paths.get(new URI(path)) else Paths.get(path)

  override def exists(path: String): CompletableFuture[Boolean] =
    CompletableFuture.completedFuture(Files.exists(toPath(path)))

  override def readDir(path: String): CompletableFuture[java.util.List[String]] = {
    // The listing stream is closed in finally once the names are collected into a list. A missing
    // folder throws from Files.list.
    val entries = Files.list(toPath(path))
    try CompletableFuture.completedFuture(entries.map[String](_.getFileName.toString).collect(Collectors.toList[String]))
    finally entries.close()
  }

  override def isDirectory(path: String): CompletableFuture[Boolean] =
    CompletableFuture.completedFuture(Files.isDirectory(toPath(path)))
}
