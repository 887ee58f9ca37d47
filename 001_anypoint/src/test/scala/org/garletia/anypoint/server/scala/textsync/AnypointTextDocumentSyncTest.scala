/*
 * Checks AnypointTextDocumentSync on its own, with a recording listener in place of the workspace
 * manager. The test opens a workspace file, a file under the cache path and the workspace
 * descriptor, and the listener must hear only of the workspace file. A change to the descriptor
 * must then bring a CHANGE_CONFIG notice for the folder and a project configuration read from the
 * new text.
 */
package org.garletia.anypoint.server.scala.textsync

import java.nio.file.{Files, Path}
import java.util.concurrent.ConcurrentLinkedQueue

import amf.core.internal.remote.JvmPlatform
import org.garletia.als.server.modules.ast.{CHANGE_CONFIG, NotificationKind, OPEN_FILE, TextListener}
import org.garletia.als.server.textsync.TextDocumentContainer
import org.garletia.anypoint.server.{CachePath, FolderDependencyFetcher}
import org.garletia.anypoint.server.scala.workspace.APBProjectConfigurationProvider
import org.garletia.lsp.feature.common.{TextDocumentItem, VersionedTextDocumentIdentifier}
import org.garletia.lsp.textsync.{DidChangeTextDocumentParams, DidOpenTextDocumentParams, TextDocumentContentChangeEvent}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.api.{AfterEach, Test}

import _root_.scala.collection.JavaConverters._
import _root_.scala.concurrent.Await
import _root_.scala.concurrent.duration._

class AnypointTextDocumentSyncTest {

  @TempDir var dir: Path = _

  /**
   * CachePath is process-wide, so it is cleared after the test and does not reach other tests.
   */
  @AfterEach def clean(): Unit = CachePath.setPath(None)

  /**
   * A concurrent queue, because the listener may be called on threads other than the test's own.
   */
  private val heard = new ConcurrentLinkedQueue[(String, NotificationKind)]()
  private val listener = new TextListener {
    override def notify(uri: String, kind: NotificationKind): Unit = heard.add(uri -> kind)
  }

  @Test def descriptorsAndCachedFilesAreKeptFromTheListenersAndADescriptorChangeUpdatesTheProject(): Unit = {
    val cache = Files.createDirectories(dir.resolve("cache"))
    CachePath.setPath(Some(cache.toString))
    val provider = new APBProjectConfigurationProvider(JvmPlatform(), new FolderDependencyFetcher(cache))
    val sync     = new AnypointTextDocumentSync(provider, new TextDocumentContainer, List(listener))
    val ws       = dir.resolve("ws").toUri.toString.stripSuffix("/")

    def open(uri: String) = Await.result(sync.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, "raml", 1, "#%RAML 1.0"))), 5.seconds)
    open(s"$ws/api.raml")
    open(cache.resolve("g/a/1.0.0/lib.raml").toUri.toString)
    open(s"$ws/exchange.json")
    // Only api.raml reaches the listener. The cached file and the descriptor are held back.
    assertEquals(List(s"$ws/api.raml" -> OPEN_FILE), heard.asScala.toList)

    Await.result(sync.didChange(DidChangeTextDocumentParams(
      VersionedTextDocumentIdentifier(s"$ws/exchange.json", Some(2)),
      List(TextDocumentContentChangeEvent("""{"main": "api.raml", "descriptorVersion": "1.0.0"}""")))), 5.seconds)

    // The configuration change is reported asynchronously, so the test polls every 20 ms for up to
    // five seconds before asserting.
    val deadline = System.currentTimeMillis() + 5000
    while (!heard.contains(s"$ws/" -> CHANGE_CONFIG) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertEquals(List(s"$ws/api.raml" -> OPEN_FILE, s"$ws/" -> CHANGE_CONFIG), heard.asScala.toList)
    // The provider now holds the configuration read from the changed text, whose main file is
    // api.raml.
    val project = Await.result(provider.getProjectConfig(ws).get, 5.seconds)
    assertEquals(Some("api.raml"), project.left.get.descriptor.main)
  }
}
