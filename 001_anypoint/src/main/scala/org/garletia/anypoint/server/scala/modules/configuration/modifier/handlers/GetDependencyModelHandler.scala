/*
 * Answers a request keyed by a document URI with the dependency tree of the project that holds
 * that URI. task asks the configuration provider for the project configuration, and only a Left
 * result yields data. getModel turns each direct dependency of that descriptor into a model,
 * recursing through the parsed dependency with the same gav. No configuration, or a Right result,
 * gives an empty sequence, which is also the value declared as empty for the telemetry base.
 */
package org.garletia.anypoint.server.scala.modules.configuration.modifier.handlers

import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.dependency.{
  DependencyModel,
  GetDependencyModelRequestType
}
import org.garletia.anypoint.server.scala.workspace.{APBProjectConfigurationProvider, DependencyLocationUtils}
import org.garletia.apb.project.client.scala.dependency.ParsedDependency
import org.garletia.apb.project.client.scala.model.ProjectDependency
import org.garletia.lsp.feature.TelemeteredRequestHandler
import org.garletia.lsp.feature.common.TextDocumentIdentifier
import org.garletia.lsp.feature.telemetry.MessageTypes.MessageTypes

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

class GetDependencyModelHandler(config: APBProjectConfigurationProvider)
    extends TelemeteredRequestHandler[TextDocumentIdentifier, Seq[DependencyModel]] {

  override def `type`: GetDependencyModelRequestType.type = GetDependencyModelRequestType

  override def task(params: TextDocumentIdentifier): Future[Seq[DependencyModel]] = {
    config
      .getProjectConfig(params.uri)
      .map(_.map {
        case Left(projectConfig) =>
          projectConfig.descriptor.dependencies.map(d => getModel(d, projectConfig.allDependencies))
        case _ => Nil
      })
      .getOrElse(Future.successful(Nil))
  }

  private def getModel(dep: ProjectDependency, allDependencies: Seq[ParsedDependency]): DependencyModel = {
    // Takes the first parsed dependency whose gav equals the declared one. Its classifier wins
    // over the declared classifier, and the result is blank if neither has one. Its own
    // dependencies become the children, or there are no children when no match is found.
    val maybeParsedDependency = allDependencies.find(_.descriptor.gav == dep.gav)
    DependencyModel(
      dep.gav,
      dep.scope.scope,
      maybeParsedDependency
        .flatMap(_.descriptor.classifier)
        .orElse(dep.classifier)
        .getOrElse(""),
      None,
      DependencyLocationUtils.getFixedLocationPath(dep.absolutePath, config.cachePath),
      maybeParsedDependency.map(_.descriptor.dependencies.map(d => getModel(d, allDependencies))).getOrElse(Nil)
    )
  }

  override protected def code(params: TextDocumentIdentifier): String = "GetDependencyModelHandler"

  override protected def beginType(params: TextDocumentIdentifier): MessageTypes = "BEGIN_GET_DEPENDENCY_MODEL"

  override protected def endType(params: TextDocumentIdentifier): MessageTypes = "END_GET_DEPENDENCY_MODEL"

  override protected def msg(params: TextDocumentIdentifier): String =
    s"Request get dependency model for workspace uri: ${params.uri}"

  override protected def uri(params: TextDocumentIdentifier): String = params.uri

  override protected val empty: Option[Seq[DependencyModel]] = Some(Nil)
}
