// Stand-in for outside code: the API project builder's descriptor handling (environment, builder, render/parse, converters).
package org.garletia.apb.project.internal.parser {

  object APBEnv {
    val descriptorFileName = "exchange.json"

    def isDescriptorFile(uri: String): Boolean = uri == descriptorFileName || uri.endsWith("/" + descriptorFileName)
  }
}

package org.garletia.apb.project.internal.generated {

  /** The descriptor versions the builder knows. */
  object AnypointDescriptorDialectLoader {
    val `VERSION_1.0.0` = "1.0.0"
  }
}

package org.garletia.apb.project.internal.convert {

  import java.util.concurrent.CompletableFuture

  import scala.concurrent.{Future, Promise}

  object APBProjectConverters {

    implicit class ClientFutureConverter[T](val future: CompletableFuture[T]) extends AnyVal {
      def asInternal: Future[T] = {
        val promise = Promise[T]()
        future.whenComplete((value: T, error: Throwable) =>
          if (error != null) promise.failure(error) else promise.success(value))
        promise.future
      }
    }
  }
}

package org.garletia.apb.project.client.platform.environment {

  import amf.core.client.platform.resource.ResourceLoader

  /** Gives the loader that reads the files of a dependency, for the dependencies it accepts. */
  trait DependencyFetcher {
    def accepts(groupId: String, assetId: String, version: String): Boolean
    def fetch(groupId: String, assetId: String, version: String): ResourceLoader
  }
}

package org.garletia.apb.repository.client.scala.exchange {

  /** A client of an asset repository. */
  trait ExchangeClient
}

package org.garletia.apb.project.client.scala.descriptor {

  import org.garletia.apb.project.client.scala.model.{Gav, ProjectDependency, ProjectDescriptor}

  import scala.concurrent.Future

  /** Builds a descriptor step by step, from scratch (with its main file) or from an existing one. */
  class ExchangeDescriptorBuilder private (private var descriptor: ProjectDescriptor) {
    def withDescriptorVersion(version: String): ExchangeDescriptorBuilder = { descriptor = descriptor.copy(descriptorVersion = Some(version)); this }
    def withMain(main: String): ExchangeDescriptorBuilder = { descriptor = descriptor.copy(main = Some(main)); this }
    def withClassifier(classifier: String): ExchangeDescriptorBuilder = { descriptor = descriptor.copy(classifier = Some(classifier)); this }
    def withGav(gav: Gav): ExchangeDescriptorBuilder = { descriptor = descriptor.copy(gav = gav); this }
    def withName(name: String): ExchangeDescriptorBuilder = { descriptor = descriptor.copy(name = Some(name)); this }
    def withDependencies(dependencies: Seq[ProjectDependency]): ExchangeDescriptorBuilder = {
      descriptor = descriptor.copy(dependencies = dependencies); this
    }

    /** Fails when the descriptor has no main file. */
    def build(): Future[ProjectDescriptor] =
      if (descriptor.main.isEmpty) Future.failed(new IllegalStateException("A descriptor needs a main file"))
      else Future.successful(descriptor)
  }

  object ExchangeDescriptorBuilder {
    def apply(main: String): ExchangeDescriptorBuilder =
      new ExchangeDescriptorBuilder(ProjectDescriptor(None, Some(main), None, None, Gav("", "", ""), Nil))
    def apply(descriptor: ProjectDescriptor): ExchangeDescriptorBuilder = new ExchangeDescriptorBuilder(descriptor)
  }
}

package org.garletia.apb.project.client.platform.descriptor {

  import java.util.concurrent.CompletableFuture

  import com.google.gson.{GsonBuilder, JsonArray, JsonObject, JsonParser}
  import org.garletia.apb.project.client.scala.model._

  import scala.collection.JavaConverters._

  /** Writes a descriptor as exchange.json text and reads it back. */
  object ExchangeDescriptorHandler {

    def render(descriptor: ProjectDescriptor): CompletableFuture[String] = {
      val json = new JsonObject
      descriptor.descriptorVersion.foreach(json.addProperty("descriptorVersion", _))
      descriptor.main.foreach(json.addProperty("main", _))
      descriptor.name.foreach(json.addProperty("name", _))
      descriptor.classifier.foreach(json.addProperty("classifier", _))
      if (descriptor.gav != Gav("", "", "")) addGav(json, descriptor.gav)
      val deps = new JsonArray
      descriptor.dependencies.foreach { d =>
        val dep = new JsonObject
        addGav(dep, d.gav)
        if (d.hasScope) dep.addProperty("scope", d.scope.scope)
        d.classifier.foreach(dep.addProperty("classifier", _))
        if (d.provided) dep.addProperty("provided", true)
        deps.add(dep)
      }
      json.add("dependencies", deps)
      CompletableFuture.completedFuture(new GsonBuilder().setPrettyPrinting().create().toJson(json))
    }

    /** Throws when the text is not a descriptor. */
    def parse(text: String): ProjectDescriptor = {
      val json          = JsonParser.parseString(text).getAsJsonObject
      def s(o: JsonObject, k: String) = Option(o.get(k)).filterNot(_.isJsonNull).map(_.getAsString)
      def gav(o: JsonObject)           = for (g <- s(o, "groupId"); a <- s(o, "assetId"); v <- s(o, "version")) yield Gav(g, a, v)
      val deps = Option(json.getAsJsonArray("dependencies")).map(_.asScala.toList).getOrElse(Nil).map { e =>
        val d = e.getAsJsonObject
        ProjectDependency(DependencyScope(s(d, "scope").getOrElse("")),
                          gav(d).getOrElse(throw new IllegalArgumentException(s"Dependency without coordinates: $d")),
                          s(d, "scope").isDefined,
                          s(d, "provided").exists(_.toBoolean),
                          s(d, "classifier"))
      }
      val own = Gav(s(json, "groupId").getOrElse(""), s(json, "assetId").getOrElse(""), s(json, "version").getOrElse(""))
      ProjectDescriptor(s(json, "descriptorVersion"), s(json, "main"), s(json, "name"), s(json, "classifier"), own, deps)
    }

    private def addGav(json: JsonObject, gav: Gav): Unit = {
      json.addProperty("groupId", gav.groupId)
      json.addProperty("assetId", gav.assetId)
      json.addProperty("version", gav.version)
    }
  }
}
