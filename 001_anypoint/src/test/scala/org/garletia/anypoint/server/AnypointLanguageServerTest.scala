/*
 * Exercises the extension's four custom requests end to end against a TestServer over JSON-RPC.
 * Each test gets a fresh temporary folder with a workspace holding api.raml, plus a separate
 * exchange_modules cache that the dependency fetcher reads by group, asset and version. The tests
 * cover creating and reading back a descriptor, and upgrading a legacy descriptor when a
 * dependency is added. They also cover the empty edit when nothing can be written, the dependency
 * tree built from cached descriptors, and turning a ruleset report into per-file diagnostics.
 */
package org.garletia.anypoint.server

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}

import org.eclipse.{lsp4j => l}
import org.garletia.anypoint.server.features.descriptor.modify.{DependencyRequest, DescriptorRequest, Gav}
import org.garletia.anypoint.server.scala.tools.rulesets.handler.GetRulesetDiagnosticsParams
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.api.{AfterEach, BeforeEach, Test}

import _root_.scala.collection.JavaConverters._

class AnypointLanguageServerTest {

  @TempDir var dir: Path = _
  private var workspace: Path = _
  private var cache: Path     = _
  private var server: TestServer = _

  /**
   * A new server per test, so project configurations that a server caches per folder do not carry
   * over between tests.
   */
  @BeforeEach def start(): Unit = {
    workspace = Files.createDirectories(dir.resolve("ws"))
    cache = Files.createDirectories(dir.resolve("exchange_modules"))
    write(workspace.resolve("api.raml"), "#%RAML 1.0\ntitle: My API\n")
    server = new TestServer(workspace, cache)
  }

  @AfterEach def stop(): Unit = server.close()

  private def write(path: Path, text: String): Unit = {
    Files.createDirectories(path.getParent)
    Files.write(path, text.getBytes(StandardCharsets.UTF_8))
  }

  private def ws = new l.TextDocumentIdentifier(server.workspaceUri)

  @Test def aNewDescriptorIsCreatedThenReadBackOnceTheEditIsApplied(): Unit = {
    // There is no descriptor on disk, so the request carries main file, name, type and gav. The
    // expected answer has two changes: a CreateFile for exchange.json, then a text edit that fills
    // it.
    val edit = server.await(server.remote.setDescriptor(new DescriptorRequest(
      ws, null, "api.raml", "My API", "raml", null, new Gav("org.acme", "my-api", "1.0.0", null), null)))

    val changes = edit.getDocumentChanges.asScala
    assertEquals(2, changes.size)
    assertEquals(server.workspaceUri + "/exchange.json", changes.head.getRight.asInstanceOf[l.CreateFile].getUri)
    val text = changes(1).getLeft.getEdits.get(0).getNewText
    assertTrue(text.contains("\"main\": \"api.raml\"") && text.contains("\"assetId\": \"my-api\""), text)
    assertTrue(text.contains("\"descriptorVersion\": \"1.0.0\""), text)

    // getDescriptor reads exchange.json from disk, so the edit's text is written out here, as a
    // client applying the edit would, before it is read back.
    write(workspace.resolve("exchange.json"), text)
    assertEquals(text, server.await(server.remote.getDescriptor(ws)))
  }

  @Test def dependenciesOfALegacyDescriptorUpgradeItAndReplaceItsWholeText(): Unit = {
    val legacy = "{\n  \"main\": \"api.raml\",\n  \"groupId\": \"g\",\n  \"assetId\": \"a\",\n  \"version\": \"1.0.0\",\n  \"dependencies\": []\n}"
    write(workspace.resolve("exchange.json"), legacy)

    val edit = server.await(server.remote.setDescriptor(new DescriptorRequest(ws, null, null, null, null, null, null,
      List(new DependencyRequest(new Gav("g", "lib", "2.0.0", null), "design", null, null, false)).asJava)))

    val changes = edit.getDocumentChanges.asScala
    assertEquals(1, changes.size, "an existing descriptor is edited, not created")
    val textEdit = changes.head.getLeft.getEdits.get(0)
    assertEquals(new l.Range(new l.Position(0, 0), new l.Position(6, 1)), textEdit.getRange)
    assertTrue(textEdit.getNewText.contains("\"descriptorVersion\": \"1.0.0\""), textEdit.getNewText)
    assertTrue(textEdit.getNewText.contains("\"scope\": \"design\""), textEdit.getNewText)
  }

  @Test def withoutDescriptorOrMainFileTheEditIsEmptyAndThereIsNoDescriptor(): Unit = {
    // Only a name is given, with no main file and no descriptor on disk. The answer is an edit
    // with neither document changes nor per-file changes, and getDescriptor returns null.
    val edit = server.await(server.remote.setDescriptor(new DescriptorRequest(ws, null, null, "n", null, null, null, null)))
    assertNull(edit.getDocumentChanges)
    assertTrue(edit.getChanges.isEmpty)
    assertNull(server.await(server.remote.getDescriptor(ws)))
  }

  @Test def theDependencyModelIsTheTreeOfResolvedDependencies(): Unit = {
    // The workspace descriptor lists dep, which is cached, and missing, which has no folder in the
    // cache.
    write(workspace.resolve("exchange.json"),
      """{"main": "api.raml", "descriptorVersion": "1.0.0", "groupId": "g", "assetId": "a", "version": "1.0.0",
        | "dependencies": [{"groupId": "g", "assetId": "dep", "version": "1.0.0", "scope": "design"},
        |                  {"groupId": "g", "assetId": "missing", "version": "9.9.9"}]}""".stripMargin)
    // This follows the group/asset/version layout that FolderDependencyFetcher reads. So dep
    // resolves to cache/g/dep/1.0.0, and its own dependency lib resolves to cache/g/lib/2.0.0.
    write(cache.resolve("g/dep/1.0.0/exchange.json"),
      """{"main": "dep.raml", "classifier": "raml-fragment", "groupId": "g", "assetId": "dep", "version": "1.0.0",
        | "dependencies": [{"groupId": "g", "assetId": "lib", "version": "2.0.0", "classifier": "raml-library"}]}""".stripMargin)
    write(cache.resolve("g/lib/2.0.0/exchange.json"), """{"main": "lib.raml", "groupId": "g", "assetId": "lib", "version": "2.0.0"}""")

    val models = server.await(server.remote.getDependencyModel(ws)).asScala

    // Order follows the descriptor. The unresolved dependency is still listed, with a null
    // location and no children.
    assertEquals(List("dep", "missing"), models.map(_.getGav.getAssetId).toList)
    val dep = models.head
    assertEquals("design", dep.getScope)
    assertEquals("raml-fragment", dep.getClassifier)
    assertEquals(cache.resolve("g/dep/1.0.0").toString, dep.getLocation)
    val lib = dep.getDependencies.asScala.loneElement
    assertEquals(("lib", "raml-library", cache.resolve("g/lib/2.0.0").toString), (lib.getGav.getAssetId, lib.getClassifier, lib.getLocation))
    val missing = models(1)
    assertNull(missing.getLocation)
    assertTrue(missing.getDependencies.isEmpty)
  }

  /**
   * Asserts that a collection holds exactly one element and returns it, printing the collection
   * when it does not.
   */
  private implicit class Lone[T](s: Iterable[T]) {
    def loneElement: T = { assertEquals(1, s.size, s.toString); s.head }
  }

  /**
   * A custom validation report. %1$s is replaced by the workspace uri so locations point into the
   * workspace. The third result has neither location nor range.
   */
  private val report =
    """{"profile": "my-rules", "conforms": false, "results": [
      | {"validationId": "title-required", "severity": "Violation", "message": "Title is missing", "location": "%1$s/api.raml", "range": [[1, 0], [1, 5]]},
      | {"validationId": "no-http", "severity": "Warning", "message": "Use https", "location": "%1$s/types.raml", "range": [[2, 2], [2, 9]]},
      | {"validationId": "descriptions", "severity": "Info", "message": "Add descriptions"}]}""".stripMargin

  @Test def rulesetDiagnosticsAreGroupedPerFile(): Unit = {
    val api = server.workspaceUri + "/api.raml"
    // The profile is opened before the request. The next test shows that a profile that is not
    // open gives a profile-not-found error.
    server.open(server.workspaceUri + "/ruleset.yaml", "#%Validation Profile 1.0\nprofile: my-rules\nviolation:\n  - title-required\n")
    server.open(api, "#%RAML 1.0\ntitle: My API\n")

    val published = server.await(server.remote.getRulesetDiagnostics(GetRulesetDiagnosticsParams(
      api, report.format(server.workspaceUri), server.workspaceUri + "/ruleset.yaml"))).asScala

    val byFile = published.map(p => p.getUri -> p.getDiagnostics.asScala).toMap
    assertEquals(Set(api, server.workspaceUri + "/types.raml"), byFile.keySet)
    // The result without a location is put on the requested api file after the one located there,
    // so api.raml gets two messages in report order.
    assertEquals(List("Title is missing", "Add descriptions"), byFile(api).map(_.getMessage).toList)
    val warning = byFile(server.workspaceUri + "/types.raml").loneElement
    // Severity comes from the report's Warning, the range from its [[2, 2], [2, 9]] pairs, and the
    // source from the profile name my-rules.
    assertEquals((l.DiagnosticSeverity.Warning, new l.Range(new l.Position(2, 2), new l.Position(2, 9)), "my-rules"),
                 (warning.getSeverity, warning.getRange, warning.getSource))
  }

  @Test def aProfileThatIsNotOpenOrNotARulesetGivesOneErrorAtTheStart(): Unit = {
    val api = server.workspaceUri + "/api.raml"
    server.open(api, "#%RAML 1.0\ntitle: My API\n")

    def single(profile: String) = server.await(server.remote.getRulesetDiagnostics(
      GetRulesetDiagnosticsParams(api, report.format(server.workspaceUri), profile))).asScala.loneElement

    // ruleset.yaml was never opened in this test, so the single error names the missing profile
    // and sits at 0:0 of the api file.
    val missing = single(server.workspaceUri + "/ruleset.yaml")
    assertEquals(api, missing.getUri)
    val error = missing.getDiagnostics.asScala.loneElement
    assertEquals("Error transforming Custom Report to Diagnostic (profile not found)", error.getMessage)
    assertEquals(new l.Range(new l.Position(0, 0), new l.Position(0, 0)), error.getRange)

    // The api file itself is given as the profile. It is open but is not a ruleset, which gives
    // the same error without the reason.
    assertEquals("Error transforming Custom Report to Diagnostic", single(api).getDiagnostics.asScala.loneElement.getMessage)
  }
}
