package org.garletia.anypoint.server.scala.workspace

import java.net.URI
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path, Paths}

import amf.core.internal.remote.Platform
import org.garletia.als.logger.Logger
import org.garletia.anypoint.server.CachePath
import org.garletia.apb.project.client.platform.descriptor.ExchangeDescriptorHandler
import org.garletia.apb.project.client.platform.environment.DependencyFetcher
import org.garletia.apb.project.client.scala.ProjectConfiguration
import org.garletia.apb.project.internal.parser.APBEnv

import scala.collection.concurrent.TrieMap
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future
import scala.util.Try

/**
 * The project configuration of each workspace folder, read from its descriptor: the text the
 * editor last sent for it, else the descriptor file on disk. Left is the configuration with its
 * dependencies resolved through the fetcher; Right is why the descriptor could not be read.
 */
class APBProjectConfigurationProvider(val platform: Platform, dependencyFetcher: DependencyFetcher) {

  private val configurations = TrieMap[String, Future[Either[ProjectConfiguration, Throwable]]]()

  def cachePath: Option[String] = CachePath.getPath

  def descriptorPath(workspaceUri: String): String = s"${folder(workspaceUri)}/${APBEnv.descriptorFileName}"

  /**
   * None when the folder has no descriptor.
   */
  def getProjectConfig(workspaceUri: String): Option[Future[Either[ProjectConfiguration, Throwable]]] = {
    val key = folder(workspaceUri)
    configurations.get(key).orElse {
      readDescriptorFile(descriptorPath(key)).map { text =>
        val configuration = resolve(text)
        configurations.putIfAbsent(key, configuration).getOrElse(configuration)
      }
    }
  }

  /**
   * Takes a descriptor text sent by the editor for a folder; completes once it is resolved.
   */
  def handleDescriptor(folderUri: String, text: String): Future[Either[ProjectConfiguration, Throwable]] = {
    val configuration = resolve(text)
    configurations.put(folder(folderUri), configuration)
    configuration
  }

  private def resolve(text: String): Future[Either[ProjectConfiguration, Throwable]] =
    Future(ExchangeDescriptorHandler.parse(text))
      .flatMap(ProjectConfiguration.resolve(_, dependencyFetcher))
      .map(Left(_))
      .recover {
        case e: Exception =>
          Logger.warning(s"Invalid descriptor: ${e.getMessage}", "APBProjectConfigurationProvider", "resolve")
          Right(e)
      }

  private def folder(uri: String): String = {
    val trimmed = uri.stripSuffix("/")
    if (APBEnv.isDescriptorFile(trimmed)) trimmed.substring(0, trimmed.lastIndexOf('/')) else trimmed
  }

  private def readDescriptorFile(uri: String): Option[String] =
    Try[Path](if (uri.contains("://")) Paths.get(new URI(uri)) else Paths.get(uri)).toOption
      .filter(Files.isRegularFile(_))
      .map(p => new String(Files.readAllBytes(p), StandardCharsets.UTF_8))
}
