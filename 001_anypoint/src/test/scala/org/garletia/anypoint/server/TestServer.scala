/*
 * Runs a server built by AnypointLanguageServerFactory inside the test process and talks to it
 * through two piped stream pairs, one per direction, with LSP4J launchers on both ends. The client
 * side is a LanguageClient that ignores everything sent to it. Tests call the custom requests
 * through remote and block on the answers with await. Construction order matters: the pipes come
 * first, then the server and both launchers, then listening, and only then the initialize request
 * for the single workspace folder.
 */
package org.garletia.anypoint.server

import java.io.{PipedInputStream, PipedOutputStream, StringWriter}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}
import java.util
import java.util.concurrent.{CompletableFuture, TimeUnit}

import amf.core.client.common.remote.Content
import amf.core.client.platform.resource.ResourceLoader
import org.eclipse.{lsp4j => l}
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.{LanguageClient, LanguageServer}
import org.garletia.anypoint.server.features.descriptor.DependencyModel
import org.garletia.anypoint.server.features.descriptor.modify.DescriptorRequest
import org.garletia.anypoint.server.platform.{AnypointClientConnection, AnypointLanguageServerFactory}
import org.garletia.anypoint.server.scala.tools.rulesets.handler.GetRulesetDiagnosticsParams
import org.garletia.apb.project.client.platform.environment.DependencyFetcher

import _root_.scala.collection.JavaConverters._

/** The server as a test client calls it over JSON-RPC. */
trait AnypointServerProxy extends LanguageServer {
  /**
   * Declared under the same request names the server's custom text document service uses.
   */
  @JsonRequest("setDescriptor")
  def setDescriptor(params: DescriptorRequest): CompletableFuture[l.WorkspaceEdit]
  @JsonRequest("getDescriptor")
  def getDescriptor(params: l.TextDocumentIdentifier): CompletableFuture[String]
  @JsonRequest("getDependencyModel")
  def getDependencyModel(params: l.TextDocumentIdentifier): CompletableFuture[util.List[DependencyModel]]
  @JsonRequest("getRulesetDiagnostics")
  def getRulesetDiagnostics(params: GetRulesetDiagnosticsParams): CompletableFuture[util.List[l.PublishDiagnosticsParams]]
}

/** Reads dependencies from a modules folder laid out as group/asset/version. */
class FolderDependencyFetcher(modules: Path) extends DependencyFetcher {
  /**
   * Every coordinate is accepted, so a dependency absent from the folder fails only when one of
   * its resources is fetched.
   */
  override def accepts(groupId: String, assetId: String, version: String): Boolean = true

  override def fetch(groupId: String, assetId: String, version: String): ResourceLoader = new ResourceLoader {
    private val base = modules.resolve(groupId).resolve(assetId).resolve(version).toString

    override def fetch(resource: String): CompletableFuture[Content] = {
      // The resource is appended to the version folder as plain text, so it must start with a
      // separator. For example, /exchange.json gives modules/g/dep/1.0.0/exchange.json.
      val file = base + resource
      // A missing or unreadable file becomes a failed future rather than a thrown exception.
      try CompletableFuture.completedFuture(new Content(new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8), file))
      catch { case e: Exception => CompletableFuture.failedFuture(e) }
    }

    override def accepts(resource: String): Boolean = true
  }
}

/**
 * A server built by the factory, joined to a client through piped streams as the studio joins it
 * through its socket, initialized for one workspace folder.
 */
class TestServer(workspace: Path, cache: Path) {
  /**
   * The trailing slash is removed so test uris can be built as workspaceUri plus "/name".
   */
  val workspaceUri: String = workspace.toUri.toString.stripSuffix("/")

  private val toServer   = new PipedOutputStream()
  /**
   * Each pipe buffers 64 KiB (1 << 16). A writer blocks once its reader falls that far behind.
   */
  private val serverIn   = new PipedInputStream(toServer, 1 << 16)
  private val toClient   = new PipedOutputStream()
  private val clientIn   = new PipedInputStream(toClient, 1 << 16)

  private val server = new AnypointLanguageServerImpl(
    new AnypointLanguageServerFactory(new AnypointClientConnection[StringWriter](), new FolderDependencyFetcher(cache))
      .withCachePath(cache.toString)
      .build())

  /**
   * The server reads what the client writes into toServer and writes replies into toClient. The
   * client launcher below mirrors this.
   */
  private val serverLauncher = new Launcher.Builder[LanguageClient]()
    .setLocalService(server).setRemoteInterface(classOf[LanguageClient])
    .setInput(serverIn).setOutput(toClient).create()

  private val client: LanguageClient = new LanguageClient {
    override def telemetryEvent(o: Any): Unit                                    = {}
    override def publishDiagnostics(p: l.PublishDiagnosticsParams): Unit         = {}
    override def showMessage(p: l.MessageParams): Unit                           = {}
    override def showMessageRequest(p: l.ShowMessageRequestParams): CompletableFuture[l.MessageActionItem] =
      CompletableFuture.completedFuture(null)
    override def logMessage(p: l.MessageParams): Unit = {}
  }

  private val clientLauncher = new Launcher.Builder[AnypointServerProxy]()
    .setLocalService(client).setRemoteInterface(classOf[AnypointServerProxy])
    .setInput(clientIn).setOutput(toServer).create()

  // Both sides start listening on their own threads before any request is sent, so the initialize
  // call below can be answered.
  serverLauncher.startListening()
  clientLauncher.startListening()

  val remote: AnypointServerProxy = clientLauncher.getRemoteProxy

  locally {
    val params = new l.InitializeParams()
    params.setWorkspaceFolders(List(new l.WorkspaceFolder(workspaceUri, "ws")).asJava)
    val capabilities = new l.ClientCapabilities()
    val ws           = new l.WorkspaceClientCapabilities()
    // Declares document-change support, and the descriptor tests read documentChanges from the
    // returned edits.
    ws.setWorkspaceEdit(new l.WorkspaceEditCapabilities(true))
    capabilities.setWorkspace(ws)
    params.setCapabilities(capabilities)
    await(remote.initialize(params))
  }

  /**
   * The ten-second cap makes a stuck request fail the test with a TimeoutException instead of
   * hanging.
   */
  def await[T](f: CompletableFuture[T]): T = f.get(10, TimeUnit.SECONDS)

  def open(uri: String, text: String): Unit =
    // Every opened document is sent as version 1 with language id yaml, whatever its extension.
    remote.getTextDocumentService.didOpen(new l.DidOpenTextDocumentParams(new l.TextDocumentItem(uri, "yaml", 1, text)))

  /**
   * Closing both output pipes ends the streams the launchers read, so their listening threads
   * reach end of input.
   */
  def close(): Unit = {
    toServer.close()
    toClient.close()
  }
}
