/*
 * Turns a descriptor change request into a new project descriptor and into a workspace edit that
 * writes the rendered descriptor file. buildFromOldDescriptor starts a builder from the
 * configuration's current descriptor, may set its descriptor version, and applies the request
 * fields through addParams, with dependencies converted by asAPBDependency. The five-argument
 * render serialises a descriptor through the single-argument render. It then wraps the text in one
 * edit that overwrites the whole old file text, or creates the file first when none exists.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier

import org.garletia.als.common.dtoTypes.{Position0, Position => AlsPosition}
import org.garletia.als.common.edits.AbstractWorkspaceEdit
import org.garletia.als.configuration.AlsConfigurationReader
import org.garletia.als.convert.LspRangeConverter
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.{DependencyRequest, DescriptorRequest}
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.apb.project.client.platform.descriptor.ExchangeDescriptorHandler
import org.garletia.apb.project.client.scala.descriptor.ExchangeDescriptorBuilder
import org.garletia.apb.project.client.scala.model._
import org.garletia.apb.project.client.scala.{ProjectConfiguration, descriptor}
import org.garletia.apb.project.internal.convert.APBProjectConverters._
import org.garletia.apb.project.internal.generated.AnypointDescriptorDialectLoader
import org.garletia.lsp.edit.{CreateFile, TextDocumentEdit, TextEdit, WorkspaceEdit}
import org.garletia.lsp.feature.common.VersionedTextDocumentIdentifier

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

package object handlers {

  /**
   * A missing scope becomes DependencyScope(""), and the third argument records whether a scope
   * was supplied, so the two cases stay distinguishable. provided defaults to false, and packaging
   * is not carried over.
   */
  def asAPBDependency(dependency: DependencyRequest): ProjectDependency =
    ProjectDependency(
      DependencyScope(dependency.scope.getOrElse("")),
      dependency.gav,
      dependency.scope.isDefined,
      dependency.provided.getOrElse(false),
      dependency.classifier
    )

  /**
   * The resulting pair holds the built new descriptor and the rendered text of the old descriptor.
   * Each step runs asynchronously, so a failed build or render fails the returned Future.
   */
  def buildFromOldDescriptor(config: ProjectConfiguration,
                             params: DescriptorRequest): Future[(ProjectDescriptor, String)] = {
    val oldDescriptor = config.descriptor
    val builder: descriptor.ExchangeDescriptorBuilder = ExchangeDescriptorBuilder(oldDescriptor)
    // The version is set before the request fields are applied, and an explicit descriptorVersion
    // in the request always takes precedence.
    updateDescriptorVersionIfNeeded(params, oldDescriptor, builder)
    addParams(builder, params)
      .build()
      .flatMap { newDescriptor =>
        render(oldDescriptor).map { rendered =>
          (newDescriptor, rendered)
        }
      }
  }

  /**
   * Only the fields defined in the request are applied, and undefined ones leave the builder's
   * current values in place. The with-calls' return values are discarded, and the same builder
   * instance is returned.
   */
  def addParams(builder: descriptor.ExchangeDescriptorBuilder,
                        params: DescriptorRequest): descriptor.ExchangeDescriptorBuilder = {
    params.main.foreach(builder.withMain)
    params.classifier.foreach(builder.withClassifier)
    params.gav.foreach(builder.withGav)
    params.name.foreach(builder.withName)
    params.dependencies.foreach { dependencies: Seq[DependencyRequest] =>
      builder.withDependencies(dependencies.map { d: DependencyRequest =>
        asAPBDependency(d)
      })
    }
    builder
  }

  // A legacy descriptor is upgraded when requested dependencies use properties the legacy format lacks
  private def updateDescriptorVersionIfNeeded(params: DescriptorRequest, oldDescriptor: ProjectDescriptor, builder: ExchangeDescriptorBuilder) = {
    if(params.descriptorVersion.isDefined)
      builder.withDescriptorVersion(params.descriptorVersion.get)
    else {
      // For example, a legacy descriptor with one requested dependency whose provided is
      // Some(false) is upgraded. When dependencies is None, or none of them set provided, scope,
      // classifier or packaging, no version is set.
      val replaceVersion = oldDescriptor.isLegacyDescriptor && params.dependencies.exists(dependencies => dependencies.exists(dep => dependencyHasNonLegacyProps(dep)))
      if (replaceVersion) builder.withDescriptorVersion(AnypointDescriptorDialectLoader.`VERSION_1.0.0`)
    }
  }

  private def dependencyHasNonLegacyProps(dep: DependencyRequest) : Boolean = dep.provided.isDefined || dep.scope.isDefined || dep.classifier.isDefined || dep.packaging.isDefined

  /**
   * descriptor is rendered to text, and oldFile is the current file content, or None when no
   * descriptor file exists yet.
   */
  def render(descriptor: ProjectDescriptor,
             workspaceUri: String,
             oldFile: Option[String],
             config: APBProjectConfigurationProvider,
             configReader: AlsConfigurationReader): Future[WorkspaceEdit] = {
    render(descriptor).map { content =>
      val fileUri       = config.descriptorPath(workspaceUri)
      // The range runs from the start to the end offset of the old text, so the whole file is
      // replaced. When oldFile is None, the range is empty at offset 0 and the content is
      // inserted.
      val textEdit =
        TextDocumentEdit(
          VersionedTextDocumentIdentifier(fileUri, None),
          List(
            TextEdit(
              org.garletia.lsp.feature.common.Range(LspRangeConverter.toLspPosition(Position0),
                                                    LspRangeConverter.toLspPosition(
                                                      AlsPosition(oldFile.getOrElse("").length,
                                                                  oldFile.getOrElse("")))
              ),
              content
            )
          )
        )
      val documentChanges =
        // A CreateFile step is added before the edit only when there is no old file (a new
        // descriptor) and the client accepts document changes.
        if (oldFile.isEmpty && configReader.supportsDocumentChanges)
          List(Right(CreateFile(fileUri, None)), Left(textEdit))
        else List(Left(textEdit))
      new AbstractWorkspaceEdit(documentChanges).toWorkspaceEdit(configReader.supportsDocumentChanges)
    }
  }

  /**
   * The platform handler's render result is converted with asInternal into the Scala Future that
   * the other methods compose.
   */
  def render(descriptor: ProjectDescriptor): Future[String] =
    ExchangeDescriptorHandler.render(descriptor).asInternal

}
