// Stand-in for outside code: the language server's common pieces (logger, uris, positions, edits, configuration).
package org.garletia.als.logger {

  /** Where the server writes its log lines. */
  trait Logger {
    def log(level: String, message: String, component: String, subComponent: String): Unit
  }

  /** The process-wide logger; it writes nothing until one is set. */
  object Logger {
    @volatile private var current: Logger = EmptyLogger

    def withLogger(logger: Logger): Unit = current = logger

    def debug(message: String, component: String, subComponent: String): Unit   = current.log("DEBUG", message, component, subComponent)
    def warning(message: String, component: String, subComponent: String): Unit = current.log("WARNING", message, component, subComponent)
    def error(message: String, component: String, subComponent: String): Unit   = current.log("ERROR", message, component, subComponent)
  }

  object EmptyLogger extends Logger {
    override def log(level: String, message: String, component: String, subComponent: String): Unit = {}

    /** This logger with the given settings; without settings, as it is. */
    def withSettings(settings: AnyRef): Logger = this
  }

  object PrintLnLogger extends Logger {
    override def log(level: String, message: String, component: String, subComponent: String): Unit =
      println(s"[$level] $component::$subComponent $message")

    /** This logger with the given settings; without settings, as it is. */
    def withSettings(settings: AnyRef): Logger = this
  }
}

package org.garletia.als.common {

  import amf.core.internal.remote.Platform

  import scala.concurrent.Future

  trait DirectoryResolver {
    def exists(path: String): Future[Boolean]
    def readDir(path: String): Future[Seq[String]]
    def isDirectory(path: String): Future[Boolean]
  }

  object URIImplicits {
    implicit class StringUriImplicits(val str: String) extends AnyVal {

      /** A path becomes a file uri (forward slashes, percent-encoded); a uri stays as it is. */
      def toAmfUri(platform: Platform): String =
        if (str.contains("://")) str
        else {
          val path = str.replace('\\', '/')
          "file://" + platform.encodeURI(if (path.startsWith("/")) path else "/" + path)
        }
    }
  }
}

package org.garletia.als.common.dtoTypes {

  case class Position(line: Int, column: Int)

  object Position {

    /** The line and column of an offset in a text. */
    def apply(offset: Int, text: String): Position = {
      val before = text.substring(0, math.min(offset, text.length))
      val line   = before.count(_ == '\n')
      Position(line, before.length - (before.lastIndexOf('\n') + 1))
    }
  }
}

package org.garletia.als.common {
  package object dtoTypes {
    val Position0: dtoTypes.Position = dtoTypes.Position(0, 0)
  }
}

package org.garletia.als.convert {

  import org.garletia.als.common.dtoTypes.Position
  import org.garletia.lsp.feature.common.{Position => LspPosition}

  object LspRangeConverter {
    def toLspPosition(position: Position): LspPosition = LspPosition(position.line, position.column)
  }
}

package org.garletia.als.common.edits {

  import org.garletia.lsp.edit.{ResourceOperation, TextDocumentEdit, WorkspaceEdit}

  /** Document changes in order; for a client without document-change support, per-file text edits. */
  class AbstractWorkspaceEdit(val documentChanges: Seq[Either[TextDocumentEdit, ResourceOperation]]) {
    def toWorkspaceEdit(supportsDocumentChanges: Boolean): WorkspaceEdit =
      if (supportsDocumentChanges) WorkspaceEdit(Map.empty, documentChanges)
      else
        WorkspaceEdit(
          documentChanges
            .collect { case Left(edit) => edit }
            .groupBy(_.textDocument.uri)
            .map { case (uri, edits) => uri -> edits.flatMap(_.edits) },
          Nil
        )
  }
}

package org.garletia.als.configuration {

  import java.util
  import java.util.concurrent.CompletableFuture

  /** A directory resolver given by the client application. */
  trait ClientDirectoryResolver {
    def exists(path: String): CompletableFuture[Boolean]
    def readDir(path: String): CompletableFuture[util.List[String]]
    def isDirectory(path: String): CompletableFuture[Boolean]
  }

  trait AlsConfigurationReader {
    def supportsDocumentChanges: Boolean
  }

  /** What the client told at initialization. */
  class AlsConfiguration extends AlsConfigurationReader {
    @volatile var supportsDocumentChanges: Boolean = false
    @volatile var serialization: Boolean = false
    @volatile var formattingOptions: Map[String, org.garletia.als.server.lsp4j.extension.AlsFormattingOptions] = Map.empty
  }
}
