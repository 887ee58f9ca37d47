// Stand-in for outside code: the language server's protocol model (lsp types, requests, edits, conversions to lsp4j).
package org.garletia.lsp.feature.common {

  case class TextDocumentIdentifier(uri: String)
  case class VersionedTextDocumentIdentifier(uri: String, version: Option[Int])
  case class TextDocumentItem(uri: String, languageId: String, version: Int, text: String)
  case class Position(line: Int, character: Int)
  case class Range(start: Position, end: Position)
}

package org.garletia.lsp {

  /** Ties a client capability type to the options the server answers with. */
  trait ConfigType[C, O]
}

package org.garletia.lsp.feature.telemetry {

  object MessageTypes {
    type MessageTypes = String
  }

  case class TelemetryMessage(event: String, messageType: String, message: String, uri: String, time: Long, uuid: String)
}

package org.garletia.lsp.feature {

  import java.util.UUID

  import org.garletia.als.logger.Logger
  import org.garletia.lsp.feature.telemetry.MessageTypes.MessageTypes

  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future

  /** Names a request: what it takes and what it answers. */
  trait RequestType[P, R]

  trait RequestHandler[P, R] {
    def `type`: RequestType[P, R]
    def apply(params: P): Future[R]
  }

  /**
    * A handler whose task is logged at its begin and end; a failed task answers empty when there is one,
    * else the failure.
    */
  trait TelemeteredRequestHandler[P, R] extends RequestHandler[P, R] {
    def task(params: P): Future[R]
    protected def code(params: P): String
    protected def beginType(params: P): MessageTypes
    protected def endType(params: P): MessageTypes
    protected def msg(params: P): String
    protected def uri(params: P): String
    protected val empty: Option[R]

    override def apply(params: P): Future[R] = {
      val uuid = UUID.randomUUID().toString
      Logger.debug(s"${beginType(params)} $uuid ${msg(params)}", code(params), uri(params))
      val result = Future(task(params)).flatten.recoverWith {
        case e: Exception if empty.isDefined =>
          Logger.error(s"${code(params)} failed: ${e.getMessage}", code(params), uri(params))
          Future.successful(empty.get)
      }
      result.onComplete(_ => Logger.debug(s"${endType(params)} $uuid", code(params), uri(params)))
      result
    }
  }
}

package org.garletia.lsp.feature.diagnostic {

  import org.garletia.lsp.feature.common.{Location, Range}

  object DiagnosticSeverity extends Enumeration {
    val Error: Value       = Value(1)
    val Warning: Value     = Value(2)
    val Information: Value = Value(3)
    val Hint: Value        = Value(4)
  }

  case class DiagnosticRelatedInformation(location: Location, message: String)

  case class Diagnostic(range: Range,
                        message: String,
                        severity: Option[DiagnosticSeverity.Value] = None,
                        code: Option[String] = None,
                        source: Option[String] = None,
                        relatedInformation: Seq[DiagnosticRelatedInformation] = Nil)

  trait PublishDiagnosticsParams {
    val uri: String
    val diagnostics: Seq[Diagnostic]
  }
}

package org.garletia.lsp.feature.common {
  case class Location(uri: String, range: Range)
}

package org.garletia.lsp.feature.link {

  import org.garletia.lsp.feature.common.Range

  case class DocumentLink(range: Range, target: String)
}

package org.garletia.lsp.edit {

  import org.garletia.lsp.feature.common.{Range, VersionedTextDocumentIdentifier}

  case class TextEdit(range: Range, newText: String)
  case class TextDocumentEdit(textDocument: VersionedTextDocumentIdentifier, edits: Seq[TextEdit])

  trait ResourceOperation
  case class NewFileOptions(overwrite: Option[Boolean], ignoreIfExists: Option[Boolean])
  case class CreateFile(uri: String, options: Option[NewFileOptions]) extends ResourceOperation

  /** Either per-file edits (changes) or ordered document changes, as the client supports. */
  case class WorkspaceEdit(changes: Map[String, Seq[TextEdit]],
                           documentChanges: Seq[Either[TextDocumentEdit, ResourceOperation]])

  object WorkspaceEdit {
    val empty: WorkspaceEdit = WorkspaceEdit(Map.empty, Nil)
  }
}

package org.garletia.lsp.textsync {

  import org.garletia.lsp.feature.common.{TextDocumentIdentifier, TextDocumentItem, VersionedTextDocumentIdentifier}

  /**
   * Only the text of a change is kept, unlike the protocol's change event, which can also carry
   * the changed range and its length, so an incremental change cannot be told from a full one
   * here.
   */
  case class TextDocumentContentChangeEvent(text: String)
  case class DidOpenTextDocumentParams(textDocument: TextDocumentItem)
  case class DidChangeTextDocumentParams(textDocument: VersionedTextDocumentIdentifier,
                                         contentChanges: List[TextDocumentContentChangeEvent])
  case class DidCloseTextDocumentParams(textDocument: TextDocumentIdentifier)
}

package org.garletia.lsp.client {

  import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams
  import org.garletia.lsp.feature.telemetry.TelemetryMessage

  /** What the server tells the client. */
  trait LspLanguageClient {
    def publishDiagnostic(params: PublishDiagnosticsParams): Unit
    def notifyTelemetry(params: TelemetryMessage): Unit
  }
}

package org.garletia.lsp {

  import java.util.concurrent.CompletableFuture

  import org.eclipse.{lsp4j => l}
  import org.garletia.lsp.edit.{CreateFile, TextDocumentEdit, TextEdit, WorkspaceEdit}
  import org.garletia.lsp.feature.common.{Position, Range}
  import org.garletia.lsp.feature.diagnostic.{Diagnostic, PublishDiagnosticsParams}

  import scala.collection.JavaConverters._
  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future

  object Lsp4JConversions {

    def javaFuture[T, R](future: Future[T], convert: T => R): CompletableFuture[R] = {
      val result = new CompletableFuture[R]()
      future.map(convert).onComplete(t => t.fold(e => result.completeExceptionally(e), r => result.complete(r)))
      result
    }

    implicit def lsp4JPosition(p: Position): l.Position = new l.Position(p.line, p.character)
    implicit def lsp4JRange(r: Range): l.Range           = new l.Range(r.start, r.end)

    implicit def lsp4JDiagnostic(d: Diagnostic): l.Diagnostic = {
      val diagnostic = new l.Diagnostic(d.range, d.message)
      d.severity.foreach(s => diagnostic.setSeverity(l.DiagnosticSeverity.forValue(s.id)))
      d.code.foreach(c => diagnostic.setCode(c))
      d.source.foreach(diagnostic.setSource)
      if (d.relatedInformation.nonEmpty)
        diagnostic.setRelatedInformation(d.relatedInformation
          .map(i => new l.DiagnosticRelatedInformation(new l.Location(i.location.uri, i.location.range), i.message))
          .asJava)
      diagnostic
    }

    implicit def lsp4JPublishDiagnosticsParams(p: PublishDiagnosticsParams): l.PublishDiagnosticsParams =
      new l.PublishDiagnosticsParams(p.uri, p.diagnostics.map(lsp4JDiagnostic).asJava)

    private def lsp4JTextEdit(e: TextEdit): l.TextEdit = new l.TextEdit(e.range, e.newText)

    private def lsp4JTextDocumentEdit(e: TextDocumentEdit): l.TextDocumentEdit =
      new l.TextDocumentEdit(new l.VersionedTextDocumentIdentifier(e.textDocument.uri,
                                                                   e.textDocument.version.map(Int.box).orNull),
                             e.edits.map(lsp4JTextEdit).asJava)

    def lsp4JWorkspaceEdit(edit: WorkspaceEdit): l.WorkspaceEdit = {
      val result = new l.WorkspaceEdit()
      if (edit.changes.nonEmpty)
        result.setChanges(edit.changes.map { case (uri, edits) => uri -> edits.map(lsp4JTextEdit).asJava }.asJava)
      if (edit.documentChanges.nonEmpty)
        result.setDocumentChanges(edit.documentChanges.map {
          case Left(textEdit)              => l.jsonrpc.messages.Either.forLeft[l.TextDocumentEdit, l.ResourceOperation](lsp4JTextDocumentEdit(textEdit))
          case Right(CreateFile(uri, opts)) =>
            val create = new l.CreateFile(uri)
            opts.foreach(o => create.setOptions(new l.CreateFileOptions(o.overwrite.map(Boolean.box).orNull, o.ignoreIfExists.map(Boolean.box).orNull)))
            l.jsonrpc.messages.Either.forRight[l.TextDocumentEdit, l.ResourceOperation](create)
          case Right(other) => throw new IllegalArgumentException(s"Unknown resource operation $other")
        }.asJava)
      result
    }
  }
}
