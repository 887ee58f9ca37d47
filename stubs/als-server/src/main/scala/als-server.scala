// Stand-in for outside code: the language server itself (modules, text sync, workspace, diagnostics, lsp4j adapter).
package org.garletia.amfintegration {

  import amf.core.client.scala.AMFResult
  import amf.core.client.scala.model.document.BaseUnit

  case class AmfParseResult(result: AMFResult)

  object AmfImplicits {
    implicit class BaseUnitImp(val bu: BaseUnit) extends AnyVal {
      def identifier: String = bu.location

      /** Every unit this one references, directly or not, each once. */
      def flatRefs: Seq[BaseUnit] = {
        def walk(units: Seq[BaseUnit], seen: Seq[BaseUnit]): Seq[BaseUnit] =
          units.foldLeft(seen)((acc, u) => if (acc.exists(_.location == u.location)) acc else walk(u.references, acc :+ u))
        walk(bu.references, Nil)
      }
    }
  }
}

package org.garletia.als.server.modules.ast {

  sealed trait NotificationKind
  object OPEN_FILE     extends NotificationKind
  object CHANGE_FILE   extends NotificationKind
  object CLOSE_FILE    extends NotificationKind
  object FOCUS_FILE    extends NotificationKind
  object CHANGE_CONFIG extends NotificationKind

  /** Told of every document event the text sync lets through. */
  trait TextListener {
    def notify(uri: String, kind: NotificationKind): Unit
  }
}

package org.garletia.als.server.protocol.textsync {
  case class DidFocusParams(uri: String, version: Int)
}

package org.garletia.als.server.textsync {

  import org.garletia.als.server.modules.ast._
  import org.garletia.als.server.protocol.textsync.DidFocusParams
  import org.garletia.lsp.textsync.{DidChangeTextDocumentParams, DidCloseTextDocumentParams, DidOpenTextDocumentParams}

  import scala.collection.concurrent.TrieMap
  import scala.concurrent.Future

  case class TextDocument(text: String, version: Int, languageId: String)

  /** The documents the client holds open, by uri. */
  class TextDocumentContainer {
    private val documents = TrieMap[String, TextDocument]()

    def +(entry: (String, TextDocument)): this.type = { documents += entry; this }
    def remove(uri: String): Unit                     = documents -= uri
    def get(uri: String): Option[TextDocument]       = documents.get(uri)
  }

  /** Keeps the open documents (full sync) and tells the listeners; each event is handled before it returns. */
  trait TextDocumentManager {
    val uriToEditor: TextDocumentContainer
    val dependencies: List[TextListener]

    private def tell(uri: String, kind: NotificationKind): Unit = dependencies.foreach(_.notify(uri, kind))

    def didOpen(params: DidOpenTextDocumentParams): Future[Unit] = {
      val item = params.textDocument
      uriToEditor + (item.uri -> TextDocument(item.text, item.version, item.languageId))
      tell(item.uri, OPEN_FILE)
      Future.unit
    }

    def didChange(params: DidChangeTextDocumentParams): Future[Unit] = {
      val uri = params.textDocument.uri
      params.contentChanges.lastOption.foreach { change =>
        val old = uriToEditor.get(uri)
        uriToEditor + (uri -> TextDocument(change.text,
                                           params.textDocument.version.getOrElse(old.map(_.version + 1).getOrElse(0)),
                                           old.map(_.languageId).getOrElse("")))
      }
      tell(uri, CHANGE_FILE)
      Future.unit
    }

    def didClose(params: DidCloseTextDocumentParams): Future[Unit] = {
      uriToEditor.remove(params.textDocument.uri)
      tell(params.textDocument.uri, CLOSE_FILE)
      Future.unit
    }

    def didFocus(params: DidFocusParams): Future[Unit] = {
      tell(params.uri, FOCUS_FILE)
      Future.unit
    }
  }
}

package org.garletia.als.server.modules.workspace {

  import org.garletia.amfintegration.AmfParseResult

  import scala.collection.concurrent.TrieMap

  case class ParsedUnit(parsedResult: AmfParseResult)

  /** The units parsed in one workspace, by uri. */
  class Repository {
    private val units = TrieMap[String, ParsedUnit]()

    def update(uri: String, unit: ParsedUnit): Unit = units += uri -> unit
    def getUnit(uri: String): Option[ParsedUnit]    = units.get(uri)
  }

  class WorkspaceContentManager(val folder: String) {
    val repository = new Repository
  }
}

package org.garletia.als.server.workspace {

  import java.net.URI
  import java.nio.charset.StandardCharsets
  import java.nio.file.{Files, Paths}

  import amf.aml.client.scala.model.document.DialectInstance
  import amf.core.client.platform.resource.ResourceLoader
  import amf.core.client.scala.AMFResult
  import amf.core.client.scala.model.document.{BaseUnit, ExternalFragment}
  import amf.core.internal.remote.FileNotFound
  import org.garletia.als.server.modules.ast._
  import org.garletia.als.server.modules.workspace.{ParsedUnit, WorkspaceContentManager}
  import org.garletia.als.server.textsync.TextDocumentContainer
  import org.garletia.amfintegration.AmfImplicits._
  import org.garletia.amfintegration.AmfParseResult
  import org.garletia.lsp.feature.common.{Position, Range}
  import org.garletia.lsp.feature.link.DocumentLink

  import scala.collection.concurrent.TrieMap
  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future

  case class CompilableUnit(uri: String, unit: BaseUnit)

  /**
    * Parses documents into units, per workspace folder: open documents from the editor's text, others through
    * the first resource loader that accepts them, else from the file system. A document whose first line is
    * "#%Name Version" (other than RAML) is a dialect instance whose top-level "key: value" lines are its
    * properties; anything else is an external fragment.
    */
  class WorkspaceManager(container: TextDocumentContainer, resourceLoaders: Seq[ResourceLoader]) extends TextListener {
    private val workspaces = TrieMap[String, WorkspaceContentManager]()
    private val default    = new WorkspaceContentManager("")

    def initialize(folders: Seq[String]): Unit =
      folders.foreach(f => workspaces.getOrElseUpdate(f.stripSuffix("/"), new WorkspaceContentManager(f.stripSuffix("/"))))

    private def workspaceOf(uri: String): WorkspaceContentManager =
      workspaces.values.filter(w => uri.startsWith(w.folder + "/")).toSeq.sortBy(-_.folder.length).headOption.getOrElse(default)

    def getWorkspace(uri: String): Future[WorkspaceContentManager] = Future.successful(workspaceOf(uri))

    def getLastUnit(uri: String, uuid: String): Future[CompilableUnit] =
      workspaceOf(uri).repository.getUnit(uri) match {
        case Some(unit) => Future.successful(CompilableUnit(uri, unit.parsedResult.result.baseUnit))
        case None       => read(uri).map(text => CompilableUnit(uri, store(uri, text)))
      }

    /**
     * Every link here gets the empty range at the start of its file and the referenced unit's
     * location as target, unlike the real server, whose links cover the text of the reference in
     * the document.
     */
    def getAllDocumentLinks(uri: String, uuid: String): Future[Map[String, Seq[DocumentLink]]] =
      getLastUnit(uri, uuid).map { cu =>
        (cu.unit +: cu.unit.flatRefs)
          .map(u => u.identifier -> u.references.map(r => DocumentLink(Range(Position(0, 0), Position(0, 0)), r.identifier)))
          .toMap
      }

    @volatile private var unitListeners: Seq[(String, BaseUnit) => Unit] = Nil

    /** Called with every unit parsed from an opened or changed document. */
    def onUnit(listener: (String, BaseUnit) => Unit): Unit = unitListeners :+= listener

    override def notify(uri: String, kind: NotificationKind): Unit = kind match {
      case OPEN_FILE | CHANGE_FILE =>
        container.get(uri).foreach { d =>
          val unit = store(uri, d.text)
          unitListeners.foreach(_(uri, unit))
        }
      case _ =>
    }

    private def read(uri: String): Future[String] =
      container.get(uri).map(d => Future.successful(d.text)).getOrElse {
        resourceLoaders.find(_.accepts(uri)) match {
          case Some(loader) =>
            val result = scala.concurrent.Promise[String]()
            loader.fetch(uri).whenComplete((c, e) => if (e != null) result.failure(e) else result.success(c.stream.toString))
            result.future
          case None =>
            Future {
              try new String(Files.readAllBytes(Paths.get(new URI(uri))), StandardCharsets.UTF_8)
              catch { case e: java.nio.file.NoSuchFileException => throw FileNotFound(e) }
            }
        }
      }

    private def store(uri: String, text: String): BaseUnit = {
      val unit = parse(uri, text)
      // The stored result always has an empty list of validation results, unlike a real parse,
      // which carries the framework's findings for the unit.
      workspaceOf(uri).repository.update(uri, ParsedUnit(AmfParseResult(AMFResult(unit, Nil))))
      unit
    }

    /**
     * Text is split into lines here rather than parsed by the modelling framework as the real
     * server does. A first line such as "#%Name Version" (not RAML) gives a dialect instance named
     * by that line without its "#". Its properties are the unindented, uncommented "key: value"
     * lines whose value is not empty. Any other text becomes one whole external fragment, so no
     * syntax error or nested value is ever found.
     */
    private def parse(uri: String, text: String): BaseUnit = {
      val lines = text.split("\n").map(_.stripSuffix("\r"))
      lines.headOption.filter(h => h.startsWith("#%") && !h.startsWith("#%RAML")) match {
        case Some(header) =>
          val properties = lines.tail.collect {
            case line if !line.startsWith(" ") && !line.startsWith("#") && line.contains(":") =>
              val i = line.indexOf(':')
              line.substring(0, i).trim -> line.substring(i + 1).trim
          }
          DialectInstance(uri, header.substring(1), properties.filter(_._2.nonEmpty).toMap)
        case None => ExternalFragment(uri, text)
      }
    }
  }
}

package org.garletia.als.server.modules.diagnostic {

  import amf.core.client.common.validation.ProfileName
  import amf.core.client.scala.validation.AMFValidationResult
  import org.garletia.lsp.feature.common.{Position, Range}
  import org.garletia.lsp.feature.diagnostic.{Diagnostic, DiagnosticRelatedInformation, DiagnosticSeverity, PublishDiagnosticsParams}
  import org.garletia.lsp.feature.link.DocumentLink

  /** A validation result with the chain of places that led to it and the ruleset that gave it. */
  case class AlsValidationResult(result: AMFValidationResult,
                                 stack: Seq[DiagnosticRelatedInformation],
                                 source: Option[String] = None)

  case class AlsPublishDiagnosticsParams(uri: String, diagnostics: Seq[Diagnostic], profile: ProfileName)
      extends PublishDiagnosticsParams

  /** The diagnostics of one file. */
  case class ValidationReport(pointOfViewUri: String, issues: Seq[Diagnostic], profile: ProfileName) {
    def publishDiagnosticsParams: AlsPublishDiagnosticsParams = AlsPublishDiagnosticsParams(pointOfViewUri, issues, profile)
  }

  /** How diagnostics reach the client: all files at once, or the main file first. */
  sealed abstract class DiagnosticNotificationsKind
  object DiagnosticNotificationsKind {
    case object AllTogether    extends DiagnosticNotificationsKind
    case object ParsingBefore  extends DiagnosticNotificationsKind
    def allTogether(): DiagnosticNotificationsKind   = AllTogether
    def parsingBefore(): DiagnosticNotificationsKind = ParsingBefore
  }

  object DiagnosticConverters {

    /**
      * One report per file with results, plus an empty one for every other file the document links reach,
      * so stale diagnostics there are cleared.
      */
    def buildIssueResults(results: Map[String, Seq[AlsValidationResult]],
                          references: Map[String, Seq[DocumentLink]],
                          profile: ProfileName,
                          isExternal: Map[String, Boolean]): Seq[ValidationReport] = {
      val withResults = results.map { case (uri, rs) => ValidationReport(uri, rs.map(toDiagnostic), profile) }.toSeq
      val linked      = (references.keys ++ references.values.flatten.map(_.target)).toSeq.distinct
      withResults ++ linked.filterNot(results.contains).map(ValidationReport(_, Nil, profile))
    }

    private def toDiagnostic(r: AlsValidationResult): Diagnostic = {
      val range = r.result.position
        .map { case (sl, sc, el, ec) => Range(Position(sl, sc), Position(el, ec)) }
        .getOrElse(Range(Position(0, 0), Position(0, 0)))
      val severity = r.result.severityLevel match {
        case "Warning" => DiagnosticSeverity.Warning
        case "Info"    => DiagnosticSeverity.Information
        case _         => DiagnosticSeverity.Error
      }
      Diagnostic(range, r.result.message, Some(severity), Option(r.result.validationId).filter(_.nonEmpty), r.source, r.stack)
    }
  }
}

package org.garletia.als.server.modules.diagnostic.custom {

  import amf.core.client.scala.validation.AMFValidationResult
  import amf.custom.validation.client.scala.report.model.OpaResult
  import org.garletia.als.server.modules.diagnostic.AlsValidationResult
  import org.garletia.lsp.feature.common.{Location, Position, Range}
  import org.garletia.lsp.feature.diagnostic.DiagnosticRelatedInformation

  /** Reads a ruleset finding: its trace becomes the related places, the profile its source. */
  case class ResultParser(result: OpaResult, uri: String) {
    def build(profileName: String): AlsValidationResult =
      AlsValidationResult(
        AMFValidationResult(result.message, result.severity, result.focusNode, result.validationId, result.position, result.location, result),
        result.trace.map(t => DiagnosticRelatedInformation(Location(result.location.getOrElse(uri), Range(Position(0, 0), Position(0, 0))), t)),
        Some(profileName)
      )
  }
}

package org.garletia.als.server.feature.serialization {
  case class SerializationResult[S](uri: String, model: S)
}

package org.garletia.als.server.feature.workspace {
  case class FilesInProjectParams(uris: Set[String])
}

package org.garletia.als.server.protocol.client {

  import org.garletia.als.server.feature.serialization.SerializationResult
  import org.garletia.als.server.feature.workspace.FilesInProjectParams

  /** The server's own notifications to the client, beside the lsp ones. */
  trait AlsLanguageClient[S] {
    def notifySerialization(params: SerializationResult[S]): Unit
    def notifyProjectFiles(params: FilesInProjectParams): Unit
  }
}

package org.garletia.als.server.client {

  import java.io.StringWriter

  import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
  import org.eclipse.lsp4j.services.LanguageClient
  import org.garletia.als.server.feature.serialization.SerializationResult
  import org.garletia.als.server.feature.workspace.FilesInProjectParams

  /** The lsp4j client with the server's own notifications. */
  trait AlsLanguageClientExtensions extends LanguageClient {
    @JsonNotification("serializeJSONLD")
    def publishSerialization(serialization: SerializationResult[StringWriter]): Unit

    @JsonNotification("filesInProject")
    def publishProjectFiles(params: FilesInProjectParams): Unit
  }
}

package org.garletia.als.server {

  import java.io.StringWriter

  import org.garletia.als.configuration.{AlsConfiguration, ClientDirectoryResolver}
  import org.garletia.als.server.feature.serialization.SerializationResult
  import org.garletia.als.server.modules.diagnostic.DiagnosticNotificationsKind
  import org.garletia.als.server.protocol.LanguageServer
  import org.garletia.als.server.protocol.client.AlsLanguageClient
  import org.garletia.als.server.textsync.TextDocumentManager
  import org.garletia.als.server.workspace.WorkspaceManager
  import org.garletia.lsp.ConfigType
  import org.garletia.lsp.client.LspLanguageClient
  import org.garletia.lsp.feature.{RequestHandler, RequestType, TelemeteredRequestHandler}

  import scala.concurrent.ExecutionContext.Implicits.global
  import scala.concurrent.Future

  /** A feature of the server: the capability it reads, the options it answers, the requests it handles. */
  trait RequestModule[C, O] {
    val `type`: ConfigType[C, O]
    def applyConfig(config: Option[C]): O
    def getRequestHandlers: Seq[TelemeteredRequestHandler[_, _]]
    def initialize(): Future[Unit]
  }

  object ALSConverters {
    type ClientList[E] = amf.aml.internal.convert.VocabulariesClientConverter.ClientList[E]
  }

  /** Where serialized models are sent. */
  class JvmSerializationProps(val alsClientNotifier: AlsLanguageClient[StringWriter])

  /** Puts a server together from its text sync, its workspace and its modules. */
  class LanguageServerBuilder(textDocumentSyncConsumer: TextDocumentManager,
                              workspaceManager: WorkspaceManager,
                              configuration: AlsConfiguration) {
    private var modules: Seq[RequestModule[_, _]] = Nil
    private var settings: Map[String, Any]       = Map.empty

    def addRequestModule(module: RequestModule[_, _]): this.type = { modules :+= module; this }

    /** Serialization, diagnostics, directory and governance settings the server is started with. */
    def withSerializationProps(props: JvmSerializationProps): this.type = { settings += "serialization" -> props; this }
    def withNotificationKind(kind: DiagnosticNotificationsKind): this.type = { settings += "notificationKind" -> kind; this }
    def withDirectoryResolver(resolver: ClientDirectoryResolver): this.type = { settings += "directoryResolver" -> resolver; this }
    def withGovernanceMode(governanceMode: Boolean): this.type = { settings += "governanceMode" -> governanceMode; this }
    def withClientNotifier(notifier: LspLanguageClient): this.type = { settings += "clientNotifier" -> notifier; this }

    /** With serialization props, the model of every opened or changed document goes to their notifier, once the client takes it. */
    def build(): LanguageServer = {
      // build reads only the serialization setting. The notification kind, directory resolver,
      // governance mode and client notifier are stored but change nothing here, whereas the real
      // builder hands them to the server it builds.
      settings.get("serialization").foreach {
        case props: JvmSerializationProps =>
          workspaceManager.onUnit((uri, unit) =>
            if (configuration.serialization) props.alsClientNotifier.notifySerialization(SerializationResult(uri, serialize(unit))))
      }
      new ServerImpl(textDocumentSyncConsumer, workspaceManager, configuration, modules)
    }

    /** The unit as JSON: its id, its kind and the ids of the units it references. */
    private def serialize(unit: amf.core.client.scala.model.document.BaseUnit): StringWriter = {
      val json = new com.google.gson.JsonObject
      json.addProperty("@id", unit.location)
      json.addProperty("@type", unit.getClass.getSimpleName)
      val references = new com.google.gson.JsonArray
      unit.references.foreach(r => references.add(r.location))
      json.add("references", references)
      val writer = new StringWriter
      writer.write(json.toString)
      writer
    }
  }

  private class ServerImpl(val textDocumentSyncConsumer: TextDocumentManager,
                           workspaceManager: WorkspaceManager,
                           configuration: AlsConfiguration,
                           modules: Seq[RequestModule[_, _]])
      extends LanguageServer {

    override def initialize(workspaceFolders: Seq[String], supportsDocumentChanges: Boolean): Future[Unit] = {
      workspaceManager.initialize(workspaceFolders)
      configuration.supportsDocumentChanges = supportsDocumentChanges
      // Each module gets no client capability here and the options it answers are dropped, so the
      // answer to initialize offers only full text sync. The real server gives each module its
      // part of the client capabilities and reports the options it gets back.
      modules.foreach(_.applyConfig(None))
      Future.sequence(modules.map(_.initialize())).map(_ => ())
    }

    override def initialized(): Unit = {}

    override def shutdown(): Future[Unit] = Future.unit

    override def exit(): Unit = {}

    override def updateFormatting(options: Map[String, org.garletia.als.server.lsp4j.extension.AlsFormattingOptions]): Unit =
      configuration.formattingOptions = options

    override def acceptSerialization(accepts: Boolean): Unit = configuration.serialization = accepts

    override def resolveHandler[P, R](requestType: RequestType[P, R]): Option[RequestHandler[P, R]] =
      modules.flatMap(_.getRequestHandlers).find(_.`type` == requestType).map(_.asInstanceOf[RequestHandler[P, R]])
  }
}

package org.garletia.als.server.protocol {

  import org.garletia.als.server.textsync.TextDocumentManager
  import org.garletia.lsp.feature.{RequestHandler, RequestType}

  import scala.concurrent.Future

  trait LanguageServer {
    def initialize(workspaceFolders: Seq[String], supportsDocumentChanges: Boolean): Future[Unit]
    def initialized(): Unit
    def shutdown(): Future[Unit]
    def exit(): Unit
    def textDocumentSyncConsumer: TextDocumentManager
    def resolveHandler[P, R](requestType: RequestType[P, R]): Option[RequestHandler[P, R]]
    /** Formatting per mime type, as the client last sent it. */
    def updateFormatting(options: Map[String, org.garletia.als.server.lsp4j.extension.AlsFormattingOptions]): Unit
    /** Whether the client takes the models of its documents. */
    def acceptSerialization(accepts: Boolean): Unit
  }
}

package org.garletia.als.server.lsp4j {

  import java.util.concurrent.CompletableFuture

  import org.eclipse.{lsp4j => l}
  import org.eclipse.lsp4j.services.{LanguageClient, TextDocumentService, WorkspaceService}
  import org.garletia.als.server.lsp4j.extension.{AlsInitializeParams, AlsInitializeResult, ExtendedLanguageServer, UpdateConfigurationParams}
  import org.garletia.als.server.protocol.LanguageServer
  import org.garletia.lsp.Lsp4JConversions._
  import org.garletia.lsp.client.LspLanguageClient
  import org.garletia.lsp.feature.common.{TextDocumentIdentifier, TextDocumentItem, VersionedTextDocumentIdentifier}
  import org.garletia.lsp.feature.diagnostic.PublishDiagnosticsParams
  import org.garletia.lsp.feature.telemetry.TelemetryMessage
  import org.garletia.lsp.textsync._

  import scala.collection.JavaConverters._

  /** The server as lsp4j sees it. */
  class LanguageServerImpl(inner: LanguageServer) extends ExtendedLanguageServer {
    private val textDocuments = new TextDocumentServiceImpl(inner)
    private val workspace     = new WorkspaceServiceImpl(inner)

    override def initialize(params: AlsInitializeParams): CompletableFuture[AlsInitializeResult] = {
      val folders = Option(params.getWorkspaceFolders).map(_.asScala.map(_.getUri).toList)
        .orElse(Option(params.getRootUri).map(List(_)))
        .getOrElse(Nil)
      val documentChanges = (for {
        caps      <- Option(params.getCapabilities)
        workspace <- Option(caps.getWorkspace)
        edit      <- Option(workspace.getWorkspaceEdit)
        dc        <- Option(edit.getDocumentChanges)
      } yield dc.booleanValue()).getOrElse(false)
      inner.acceptSerialization(
        Option(params.getCapabilities).flatMap(c => Option(c.getSerialization)).exists(_.acceptsNotification))
      javaFuture(inner.initialize(folders, documentChanges), (_: Unit) => {
        val capabilities = new l.ServerCapabilities()
        capabilities.setTextDocumentSync(l.TextDocumentSyncKind.Full)
        new AlsInitializeResult(capabilities)
      })
    }

    override def initialized(params: l.InitializedParams): Unit = inner.initialized()

    override def initialized(): Unit = inner.initialized()

    override def shutdown(): CompletableFuture[AnyRef] = javaFuture(inner.shutdown(), (_: Unit) => null)

    override def exit(): Unit = inner.exit()

    override def getTextDocumentService(): TextDocumentService = textDocuments

    override def getWorkspaceService(): WorkspaceService = workspace

    /**
     * Only the formatting options reach the server; the generic options are dropped here, unlike
     * the real server, which applies them to its configuration as well.
     */
    override def updateConfiguration(params: UpdateConfigurationParams): Unit =
      Option(params.formattingOptions).foreach(options => inner.updateFormatting(options.asScala.toMap))
  }

  /** Hands the document events to the server's text sync. */
  class TextDocumentServiceImpl(inner: LanguageServer) extends TextDocumentService {
    override def didOpen(params: l.DidOpenTextDocumentParams): Unit = {
      val d = params.getTextDocument
      inner.textDocumentSyncConsumer.didOpen(
        DidOpenTextDocumentParams(TextDocumentItem(d.getUri, d.getLanguageId, d.getVersion, d.getText)))
    }

    override def didChange(params: l.DidChangeTextDocumentParams): Unit = {
      val d = params.getTextDocument
      inner.textDocumentSyncConsumer.didChange(
        DidChangeTextDocumentParams(VersionedTextDocumentIdentifier(d.getUri, Option(d.getVersion).map(_.intValue())),
                                    params.getContentChanges.asScala.map(c => TextDocumentContentChangeEvent(c.getText)).toList))
    }

    override def didClose(params: l.DidCloseTextDocumentParams): Unit =
      inner.textDocumentSyncConsumer.didClose(DidCloseTextDocumentParams(TextDocumentIdentifier(params.getTextDocument.getUri)))

    /** Saving changes nothing: the text came with the changes. */
    override def didSave(params: l.DidSaveTextDocumentParams): Unit = {}
  }

  /** The stand-in server keeps no workspace settings and watches no files. */
  class WorkspaceServiceImpl(inner: LanguageServer) extends WorkspaceService {
    override def didChangeConfiguration(params: l.DidChangeConfigurationParams): Unit = {}
    override def didChangeWatchedFiles(params: l.DidChangeWatchedFilesParams): Unit  = {}
  }

  /** Sends the server's notifications to an lsp4j client. */
  class LanguageClientWrapper(client: LanguageClient) extends LspLanguageClient {
    override def publishDiagnostic(params: PublishDiagnosticsParams): Unit = client.publishDiagnostics(params)
    override def notifyTelemetry(params: TelemetryMessage): Unit            = client.telemetryEvent(params)
  }
}
