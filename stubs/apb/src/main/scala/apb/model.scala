// Stand-in for outside code: the API project builder's model (coordinates, dependencies, descriptor, configuration).
package org.garletia.apb.project.client.scala.model {

  /** Exchange coordinates of an asset; path is where the asset lies below a modules folder. */
  case class Gav(groupId: String, assetId: String, version: String) {
    def path: String = s"$groupId/$assetId/$version"
  }

  case class DependencyScope(scope: String)

  /**
    * One dependency of a descriptor. hasScope tells whether the scope was given; absolutePath is where the
    * resolved dependency lies, once resolved.
    */
  case class ProjectDependency(scope: DependencyScope,
                               gav: Gav,
                               hasScope: Boolean,
                               provided: Boolean,
                               classifier: Option[String],
                               absolutePath: Option[String] = None)

  /**
    * The content of an exchange descriptor; without descriptorVersion it is a legacy descriptor. A coordinate
    * not yet given is empty.
    */
  case class ProjectDescriptor(descriptorVersion: Option[String],
                               main: Option[String],
                               name: Option[String],
                               classifier: Option[String],
                               gav: Gav,
                               dependencies: Seq[ProjectDependency]) {
    def isLegacyDescriptor: Boolean = descriptorVersion.isEmpty
  }
}

package org.garletia.apb.project.client.scala.dependency {

  import org.garletia.apb.project.client.scala.model.ProjectDescriptor

  /** A dependency whose own descriptor has been read from where it lies. */
  case class ParsedDependency(descriptor: ProjectDescriptor, location: String)
}

package org.garletia.apb.project.client.scala {

  import org.garletia.apb.project.client.platform.environment.DependencyFetcher
  import org.garletia.apb.project.client.platform.descriptor.ExchangeDescriptorHandler
  import org.garletia.apb.project.client.scala.dependency.ParsedDependency
  import org.garletia.apb.project.client.scala.model.{ProjectDependency, ProjectDescriptor}
  import org.garletia.apb.project.internal.parser.APBEnv

  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future
  import org.garletia.apb.project.internal.convert.APBProjectConverters._

  /** A project: its descriptor and every dependency reached from it, each read once. */
  case class ProjectConfiguration(descriptor: ProjectDescriptor, allDependencies: Seq[ParsedDependency])

  object ProjectConfiguration {

    /**
      * Reads the descriptor of each dependency, transitively, through the fetcher that accepts it. A
      * dependency that no fetcher accepts or whose descriptor can't be read stays unresolved (no path).
      */
    def resolve(descriptor: ProjectDescriptor, fetcher: DependencyFetcher): Future[ProjectConfiguration] = {
      def fetch(dep: ProjectDependency): Future[Option[ParsedDependency]] =
        if (!fetcher.accepts(dep.gav.groupId, dep.gav.assetId, dep.gav.version)) Future.successful(None)
        else
          fetcher
            .fetch(dep.gav.groupId, dep.gav.assetId, dep.gav.version)
            .fetch("/" + APBEnv.descriptorFileName)
            .asInternal
            .map { content =>
              val location = content.url.substring(0, content.url.lastIndexOf('/'))
              Some(ParsedDependency(ExchangeDescriptorHandler.parse(content.stream.toString), location))
            }
            .recover { case _: Exception => None }

      def walk(deps: Seq[ProjectDependency], seen: Map[model.Gav, ParsedDependency]): Future[Map[model.Gav, ParsedDependency]] =
        deps.filterNot(d => seen.contains(d.gav)).foldLeft(Future.successful(seen)) { (acc, dep) =>
          acc.flatMap { found =>
            if (found.contains(dep.gav)) Future.successful(found)
            else
              fetch(dep).flatMap {
                case Some(parsed) => walk(parsed.descriptor.dependencies, found + (dep.gav -> parsed))
                case None         => Future.successful(found)
              }
          }
        }

      walk(descriptor.dependencies, Map.empty).map { found =>
        def located(d: ProjectDescriptor): ProjectDescriptor =
          d.copy(dependencies = d.dependencies.map(dep => dep.copy(absolutePath = found.get(dep.gav).map(_.location))))
        ProjectConfiguration(located(descriptor),
                             found.values.toSeq.map(p => p.copy(descriptor = located(p.descriptor))))
      }
    }
  }
}
