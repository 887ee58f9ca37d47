/*
 * Builds a WorkspaceEdit that writes the descriptor for a workspace. When a project configuration
 * exists and resolves to Left, the old descriptor is rebuilt from the request and rendered
 * together with the second value that buildFromOldDescriptor returns. Any failure on that path,
 * and a Right result, fall back to createNewDescriptor. Without a configuration, a new descriptor
 * is created only if the request names a main file; otherwise a warning is logged and an empty
 * edit is returned.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.handlers

import amf.core.internal.remote.FileNotFound
import org.garletia.als.configuration.AlsConfigurationReader
import org.garletia.als.logger.Logger
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.{
  DescriptorRequest,
  SetDescriptorRequestType
}
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.apb.project.client.scala.descriptor.ExchangeDescriptorBuilder
import org.garletia.apb.project.internal.generated.AnypointDescriptorDialectLoader
import org.garletia.lsp.edit.WorkspaceEdit
import org.garletia.lsp.feature.TelemeteredRequestHandler
import org.garletia.lsp.feature.telemetry.MessageTypes.MessageTypes

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class SetDescriptorHandler(config: APBProjectConfigurationProvider, configReader: AlsConfigurationReader)
    extends TelemeteredRequestHandler[DescriptorRequest, WorkspaceEdit] {

  override def `type`: SetDescriptorRequestType.type = SetDescriptorRequestType
  override def task(params: DescriptorRequest): Future[WorkspaceEdit] = {
    config.getProjectConfig(params.workspaceUri.uri) match {
      case Some(f) =>
        f.flatMap {
          case Left(l) =>
            buildFromOldDescriptor(l, params)
              .flatMap(t => render(t._1, params.workspaceUri.uri, Some(t._2), config, configReader))
              .recoverWith({
                // A FileNotFound is logged at debug level and any other Exception at warning
                // level. Both still recover by creating a fresh descriptor, so the request yields
                // an edit instead of failing.
                case e: FileNotFound =>
                  Logger.debug(s"${e.getMessage} for workspace: ${params.workspaceUri.uri}",
                               "SetDescriptorHandler",
                               "task")
                  createNewDescriptor(params)
                case exception: Exception =>
                  Logger.warning(s"${exception.getMessage} for workspace: ${params.workspaceUri.uri}",
                                 "SetDescriptorHandler",
                                 "task")
                  createNewDescriptor(params)
              })
          case Right(_) =>
            createNewDescriptor(params)
        }
      // Without a project configuration a main file is required, because createNewDescriptor reads
      // params.main directly.
      case _ if params.main.isDefined =>
        createNewDescriptor(params)
      case _ =>
        Logger.warning("Tried to create a descriptor without main file", "SetDescriptorHandler", "task")
        Future.successful(WorkspaceEdit.empty)
    }
  }

  private def createNewDescriptor(params: DescriptorRequest): Future[WorkspaceEdit] = {
    // Relies on params.main being defined. When no version is requested, the builder gets
    // VERSION_1.0.0. addParams then applies the request's remaining fields before build, and
    // render receives None because there is no previous descriptor value.
    val builder = ExchangeDescriptorBuilder(params.main.get)
    builder.withDescriptorVersion(params.descriptorVersion.getOrElse(AnypointDescriptorDialectLoader.`VERSION_1.0.0`))

    addParams(builder, params)
      .build()
      .flatMap(descriptor =>
        render(descriptor, params.workspaceUri.uri, None, config, configReader)
    )
  }

  override protected def code(params: DescriptorRequest): String = "SetDescriptorHandler"

  override protected def beginType(params: DescriptorRequest): MessageTypes = "BEGIN_SET_DESCRIPTOR"

  override protected def endType(params: DescriptorRequest): MessageTypes = "END_SET_DESCRIPTOR"

  override protected def msg(params: DescriptorRequest): String = s"Request set description for parameters: $params"

  override protected def uri(params: DescriptorRequest): String = params.workspaceUri.uri

  override protected val empty: Option[WorkspaceEdit] = Some(WorkspaceEdit.empty)
}
