/*
 * Collects optional settings through chained with-methods, and in build wires one language server
 * from them. build first sets the process-wide logger and cache path. It then shares one text
 * document container and one project configuration provider among the workspace manager, the text
 * sync and the descriptor edit module. Finally it hands the builder only the settings that were
 * given. Each with-method returns the same factory, so settings are mutable state read only when
 * build runs, and a second build makes another server over the same global logger and cache path.
 */
package org.garletia.anypoint.server.platform

import java.io.StringWriter
import java.util

import amf.core.client.platform.resource.ClientResourceLoader
import amf.core.internal.remote.JvmPlatform
import org.garletia.als.configuration.{AlsConfiguration, ClientDirectoryResolver}
import org.garletia.als.logger.Logger
import org.garletia.als.server.{JvmSerializationProps, LanguageServerBuilder}
import org.garletia.als.server.modules.diagnostic.DiagnosticNotificationsKind
import org.garletia.als.server.protocol.LanguageServer
import org.garletia.als.server.textsync.TextDocumentContainer
import org.garletia.als.server.workspace.WorkspaceManager
import org.garletia.anypoint.server.CachePath
import org.garletia.anypoint.server.scala.modules.configuration.modifier.DescriptorEditManager
import org.garletia.anypoint.server.scala.textsync.AnypointTextDocumentSync
import org.garletia.anypoint.server.scala.tools.rulesets.RulesetToolsManager
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.apb.project.client.platform.environment.DependencyFetcher

import scala.collection.JavaConverters._

/**
 * Builds the language server with this extension's modules: the descriptor edit requests and the
 * ruleset tools, behind the text sync that keeps descriptors and cached dependencies away from the
 * workspace. Dependencies are read through the given fetcher.
 */
class AnypointLanguageServerFactory(clientConnection: AnypointClientConnection[StringWriter],
                                    dependencyFetcher: DependencyFetcher) {

  /**
   * An option left as None is simply not passed to the builder, so the builder's own default stays
   * in place.
   */
  private var logger: Option[Logger]                                 = None
  private var notificationKind: Option[DiagnosticNotificationsKind]  = None
  private var serializationProps: Option[JvmSerializationProps]      = None
  private var directoryResolver: Option[ClientDirectoryResolver]     = None
  private var resourceLoaders: Seq[ClientResourceLoader]             = Nil
  private var governanceMode: Boolean                                = false
  private var cachePath: Option[String]                              = None

  def withLogger(logger: Logger): AnypointLanguageServerFactory = { this.logger = Some(logger); this }

  def withNotificationKind(kind: DiagnosticNotificationsKind): AnypointLanguageServerFactory = {
    notificationKind = Some(kind); this
  }

  def withSerializationProps(props: JvmSerializationProps): AnypointLanguageServerFactory = {
    serializationProps = Some(props); this
  }

  def withDirectoryResolver(resolver: ClientDirectoryResolver): AnypointLanguageServerFactory = {
    directoryResolver = Some(resolver); this
  }

  def withAdditionalResourceLoaders(loaders: util.List[ClientResourceLoader]): AnypointLanguageServerFactory = {
    // Replaces any loaders set before rather than adding to them. The Java list is copied into a
    // Scala list at this call.
    resourceLoaders = loaders.asScala.toList; this
  }

  def withGovernanceMode(governanceMode: Boolean): AnypointLanguageServerFactory = {
    this.governanceMode = governanceMode; this
  }

  /**
   * The folder where downloaded dependencies are kept; files under it are not workspace files.
   */
  def withCachePath(path: String): AnypointLanguageServerFactory = { cachePath = Option(path); this }

  def build(): LanguageServer = {
    // These two settings are process-wide rather than per server, so they are set before any
    // component below is created. A null cache path becomes None through Option in withCachePath.
    logger.foreach(Logger.withLogger)
    CachePath.setPath(cachePath)

    val container        = new TextDocumentContainer
    val configProvider   = new APBProjectConfigurationProvider(JvmPlatform(), dependencyFetcher)
    // The workspace manager gets the extra resource loaders and is the only listener handed to the
    // text sync.
    val workspaceManager = new WorkspaceManager(container, resourceLoaders)
    val textSync         = new AnypointTextDocumentSync(configProvider, container, List(workspaceManager))
    val configuration    = new AlsConfiguration

    // The same AlsConfiguration instance goes to the builder and to DescriptorEditManager, so both
    // work on one object.
    val builder = new LanguageServerBuilder(textSync, workspaceManager, configuration)
      .addRequestModule(new DescriptorEditManager(configProvider, configuration))
      .addRequestModule(new RulesetToolsManager(workspaceManager))
      .withClientNotifier(clientConnection)
      .withGovernanceMode(governanceMode)
    // Each optional setting is passed only when it was given. The return values are discarded, and
    // build is called on the same builder.
    notificationKind.foreach(builder.withNotificationKind)
    serializationProps.foreach(builder.withSerializationProps)
    directoryResolver.foreach(builder.withDirectoryResolver)
    builder.build()
  }
}
