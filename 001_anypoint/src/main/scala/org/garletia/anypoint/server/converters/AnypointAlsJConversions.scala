/*
 * Implicit conversions, in both directions, between the client-facing Java-style types (lsp4j
 * identifiers, descriptor and dependency requests, Gav, dependency models, a directory resolver)
 * and their internal Scala counterparts. Scala Options become nullable fields via orNull, and
 * nullable getters are wrapped back with Option(...). Scala Seqs become java.util.List through the
 * private javaList helper. Nested structures are converted by calling the element conversions,
 * recursively for dependency trees.
 */
package org.garletia.anypoint.server.converters

import java.util
import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.TextDocumentIdentifier
import org.garletia.als.common.DirectoryResolver
import org.garletia.als.configuration.ClientDirectoryResolver
import org.garletia.als.server.ALSConverters._
import org.garletia.anypoint.server.features.descriptor.DependencyModel
import org.garletia.anypoint.server.features.descriptor.modify.{
  DependencyRequest => ClientDependencyRequest,
  DescriptorRequest => ClientDescriptorRequest,
  Gav => ClientGav
}
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.dependency.{DependencyModel => InternalDependencyModel}
import org.garletia.anypoint.server.scala.modules.configuration.modifier.types.descriptor.{DependencyRequest, DescriptorRequest}
import org.garletia.apb.project.client.scala.model.Gav
import org.garletia.lsp.Lsp4JConversions.javaFuture
import org.garletia.lsp.feature.common.{TextDocumentIdentifier => InternalTextDocumentIdentifier}

import scala.collection.JavaConverters._
import scala.concurrent.ExecutionContext.Implicits.global

object AnypointAlsJConversions {

  /**
   * Each resolver call hands its Scala future to javaFuture with a result mapping: identity for
   * Booleans, and a copy into a Java list for directory entries. The global execution context
   * imported above is in scope for this.
   */
  implicit def toClientDirectoryResolver(directoryResolver: DirectoryResolver): ClientDirectoryResolver =
    new ClientDirectoryResolver {
      override def exists(path: String): CompletableFuture[Boolean] =
        javaFuture(directoryResolver.exists(path), identity[Boolean])
      override def readDir(path: String): CompletableFuture[util.List[String]] =
        javaFuture(directoryResolver.readDir(path), (entries: Seq[String]) => javaList(entries, identity[String]))
      override def isDirectory(path: String): CompletableFuture[Boolean] =
        javaFuture(directoryResolver.isDirectory(path), identity[Boolean])
    }

  /**
   * Null getters become None. The boxed provided flag is unwrapped with booleanValue, so a null
   * flag gives None rather than false.
   */
  implicit def toInternalDependencyRequest(dependencyRequest: ClientDependencyRequest): DependencyRequest =
    DependencyRequest(
      toInternalGav(dependencyRequest.getGav),
      Option(dependencyRequest.getScope),
      Option(dependencyRequest.getClassifier),
      Option(dependencyRequest.getPackaging),
      Option(dependencyRequest.getProvided).map(_.booleanValue)
    )

  /**
   * Absent optional fields become null. A missing provided flag is sent as false, so after a round
   * trip "absent" and "false" look the same.
   */
  implicit def dependencyRequest(dependencyRequest: DependencyRequest): ClientDependencyRequest =
    new ClientDependencyRequest(
      dependencyRequest.gav,
      dependencyRequest.scope.orNull,
      dependencyRequest.classifier.orNull,
      dependencyRequest.packaging.orNull,
      dependencyRequest.provided.getOrElse(false)
    )

  /**
   * The optional gav and dependency list are converted element by element; each dependency goes
   * through dependencyRequest above.
   */
  implicit def descriptorRequest(descriptorRequest: DescriptorRequest): ClientDescriptorRequest =
    new ClientDescriptorRequest(
      descriptorRequest.workspaceUri,
      descriptorRequest.descriptorVersion.orNull,
      descriptorRequest.main.orNull,
      descriptorRequest.name.orNull,
      descriptorRequest.classifier.orNull,
      descriptorRequest.packaging.orNull,
      descriptorRequest.gav.map(gav(_)).orNull,
      descriptorRequest.dependencies.map((deps: Seq[DependencyRequest]) => javaList(deps, dependencyRequest)).orNull
    )

  /**
   * Every getter that returns null yields None. A non-null Java dependency list is viewed with
   * asScala, and each entry is converted with toInternalDependencyRequest.
   */
  implicit def toInternalDescriptorRequest(descriptorRequest: ClientDescriptorRequest): DescriptorRequest =
    DescriptorRequest(
      toInternalLsp4JTextDocumentIdentifier(descriptorRequest.getWorkspaceUri),
      Option(descriptorRequest.getDescriptorVersion),
      Option(descriptorRequest.getMain),
      Option(descriptorRequest.getName),
      Option(descriptorRequest.getClassifier),
      Option(descriptorRequest.getPackaging),
      Option(descriptorRequest.getGav).map(toInternalGav),
      Option(descriptorRequest.getDependencies).map(_.asScala.map(toInternalDependencyRequest))
    )

  /**
   * The client Gav takes four fields including path. toInternalGav below builds the internal Gav
   * from only group, asset and version, so a round trip drops the path.
   */
  implicit def gav(gav: Gav): ClientGav = new ClientGav(gav.groupId, gav.assetId, gav.version, gav.path)
  implicit def toInternalGav(gav: ClientGav): Gav =
    new Gav(gav.getGroupId, gav.getAssetId, gav.getVersion)

  /**
   * Each nested dependency is converted by calling this method again, so the recursion depth
   * equals the depth of the dependency tree. Absent zip and location values become null.
   */
  implicit def clientDependencyModel(dependencyModel: InternalDependencyModel): DependencyModel = {
    new DependencyModel(
      gav(dependencyModel.gav),
      dependencyModel.scope,
      dependencyModel.classifier,
      dependencyModel.zip.orNull,
      dependencyModel.location.orNull,
      javaList(dependencyModel.dependencies, clientDependencyModel)
    )
  }

  implicit def clientListDependencyModel(dependencyModel: Seq[InternalDependencyModel]): ClientList[DependencyModel] =
    javaList(dependencyModel, clientDependencyModel)

  /**
   * This is the inverse of clientDependencyModel: null zip and location become None, and nested
   * dependencies are converted recursively.
   */
  implicit def toInternalDependencyModel(dm: DependencyModel): InternalDependencyModel = {
    InternalDependencyModel(
      toInternalGav(dm.getGav),
      dm.getScope,
      dm.getClassifier,
      Option(dm.getZip),
      Option(dm.getLocation),
      dm.getDependencies.asScala.map(toInternalDependencyModel)
    )
  }

  implicit def lsp4JTextDocumentIdentifier(identifier: InternalTextDocumentIdentifier): TextDocumentIdentifier =
    new TextDocumentIdentifier(identifier.uri)

  implicit def toInternalLsp4JTextDocumentIdentifier(identifier: TextDocumentIdentifier): InternalTextDocumentIdentifier =
    new InternalTextDocumentIdentifier(identifier.getUri)

  // Converts every item and collects the results into a mutable Java list
  private def javaList[F, T](items: Seq[F], convert: F => T): util.List[T] = {
    // ArrayList keeps the items in their original order, and callers receive a list they can
    // modify.
    val list = new util.ArrayList[T]()
    items.map(convert).foreach(list.add)
    list
  }

  /**
   * Returns the wrapped string, or null for None.
   */
  def string(optional: Option[String]): String = optional.orNull
}
