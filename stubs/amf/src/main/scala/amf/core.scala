// Stand-in for outside code: the API modelling framework's core (units, results, remote platform, resources).
package amf.core.client.scala.model.document {

  /** A parsed document: where it was read from and the units it references. */
  abstract class BaseUnit {
    def location: String
    def references: Seq[BaseUnit] = Nil
    def id: String = location
  }

  /** A document read as plain text, without a model of its own. */
  case class ExternalFragment(location: String, raw: String, override val references: Seq[BaseUnit] = Nil)
      extends BaseUnit
}

package amf.core.client.scala {

  import amf.core.client.scala.model.document.BaseUnit
  import amf.core.client.scala.validation.AMFValidationResult

  /** What a parse gives: the unit and the problems found on the way. */
  case class AMFResult(baseUnit: BaseUnit, results: Seq[AMFValidationResult])
}

package amf.core.client.scala.validation {

  /**
    * One validation result. position is (startLine, startColumn, endLine, endColumn), 0-based; location is the
    * file it points at; source is what produced it.
    */
  case class AMFValidationResult(message: String,
                                 severityLevel: String,
                                 focusNode: String,
                                 validationId: String,
                                 position: Option[(Int, Int, Int, Int)],
                                 location: Option[String],
                                 source: Any)
}

package amf.core.client.common.validation {

  case class ProfileName(profile: String)
}

package amf.core.client.common.remote {

  /** The text of a fetched resource and the url it came from. */
  class Content(val stream: CharSequence, val url: String)
}

package amf.core.client.platform.resource {

  import java.util.concurrent.CompletableFuture

  import amf.core.client.common.remote.Content

  /** Fetches resources by url, for callers on the Java side. */
  trait ResourceLoader {
    def fetch(resource: String): CompletableFuture[Content]
    def accepts(resource: String): Boolean
  }

  /** A resource loader supplied by the client application. */
  trait ClientResourceLoader extends ResourceLoader
}

package amf.core.internal.remote {

  import java.net.URI

  /** Failure to read a resource that does not exist. */
  case class FileNotFound(cause: Throwable) extends Exception(cause.getMessage, cause)

  /** The host the framework runs on. */
  trait Platform {
    /** Percent-encodes a path so it can stand in a URI. */
    def encodeURI(path: String): String
  }

  class JvmPlatform extends Platform {
    override def encodeURI(path: String): String = new URI(null, null, path, null).getRawPath

    /** Undoes the percent-encoding of a path. */
    def decodeURI(path: String): String = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")
  }

  object JvmPlatform {
    def apply(): JvmPlatform = new JvmPlatform

    def instance(): JvmPlatform = apply()
  }
}
