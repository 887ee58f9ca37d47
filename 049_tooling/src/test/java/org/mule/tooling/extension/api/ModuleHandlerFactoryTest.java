/*
 * Exercises ExternalContributionSerializer on a temporary directory, saving and loading a
 * contribution keyed by runtime version and plugin coordinates, and checks how
 * EditorProviderMatcher treats plain and ranged versions.
 */
package org.mule.tooling.extension.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.module.contribution.BundleId;
import org.mule.tooling.core.module.contribution.ExternalContribution;
import org.mule.tooling.core.module.contribution.Version;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.internal.customization.EditorProviderMatcher;
import org.mule.tooling.internal.extension.api.generation.ExternalContributionSerializer;
import org.mule.tooling.internal.extension.api.generation.http.HttpListenerConfigPortEditorProvider;

/**
 * The contribution cache the module handler factory reads and writes, and the version ranges customisations are
 * matched with.
 */
class ModuleHandlerFactoryTest {

  /**
   * Plugin coordinates org.example:demo:1.0.0 shared by both cache tests.
   */
  private static final MavenDependency DEMO = MavenUtils.createMulePluginDependency("org.example", "demo", "1.0.0");

  /**
   * JUnit creates a fresh empty directory per test, so no cache file carries over between tests.
   */
  @TempDir
  Path cacheDir;

  @Test
  void contributionWrittenToTheCacheIsReadBackForTheSameRuntimeOnly() {
    ExternalContributionSerializer cache = new ExternalContributionSerializer(cacheDir);
    // Saved under runtime 4.4.0 with a custom UI bundle id of version 1.2.0 and an empty
    // qualifier.
    cache.saveExternalContribution("4.4.0", DEMO, contribution(new BundleId("custom.ui", new Version(1, 2, 0, ""))));

    // Path layout traced: group dots become folders (org/example), then artifact and version
    // folders, then a file named artifact-version-runtime with the .contribution extension.
    assertEquals(cacheDir.resolve("org/example/demo/1.0.0/demo-1.0.0-4.4.0.contribution"),
                 cache.getContributionPath("4.4.0", DEMO));
    ExternalContribution read = cache.getExternalContributionFor("4.4.0", DEMO).get();
    assertEquals("Demo", read.getName());
    assertEquals("demo", read.getEditor().getPrefix());
    assertEquals("config", read.getEditor().getComponents().get(0).getLocalId());
    assertEquals(new BundleId("custom.ui", new Version(1, 2, 0, "")), read.getCustomUIBundleID());
    // Same plugin, other runtime: nothing is found, so the runtime version is part of the cache
    // key.
    assertFalse(cache.getExternalContributionFor("4.6.0", DEMO).isPresent());
  }

  @Test
  void unreadableCacheFileCountsAsNoContribution() throws Exception {
    ExternalContributionSerializer cache = new ExternalContributionSerializer(cacheDir);
    // The parent folders are created here because nothing has been saved into this cache yet.
    Path file = cache.getContributionPath("4.4.0", DEMO);
    Files.createDirectories(file.getParent());
    Files.write(file, new byte[] {1, 2, 3});
    // Three arbitrary bytes cannot be read as a contribution; the lookup yields an empty Optional
    // instead of throwing.
    assertFalse(cache.getExternalContributionFor("4.4.0", DEMO).isPresent());
  }

  @Test
  void customizationVersionIsPinnedUnlessWrittenAsARange() {
    // A plain version string matches that exact version only: 1.2.0, not 1.3.0.
    EditorProviderMatcher pinned = new EditorProviderMatcher("1.2.0", new HttpListenerConfigPortEditorProvider());
    assertTrue(pinned.matches("1.2.0"));
    assertFalse(pinned.matches("1.3.0"));
    // Bracket notation: the lower bound is inclusive and the upper exclusive, so 1.3.0 matches and
    // 2.0.0 does not.
    EditorProviderMatcher range = new EditorProviderMatcher("[1.0.0,2.0.0)", new HttpListenerConfigPortEditorProvider());
    assertTrue(range.matches("1.3.0"));
    assertFalse(range.matches("2.0.0"));
    // Built with this provider, the matcher reports no custom editor provider.
    assertEquals(Optional.empty(), range.getCustomEditorProvider());
  }

  /**
   * A minimal contribution whose name, editor prefix, first component id and UI bundle id the
   * read-back assertions check.
   */
  private static ExternalContribution contribution(BundleId customUi) {
    Namespace editor = new Namespace();
    editor.setPrefix("demo");
    Global config = new Global();
    config.setLocalId("config");
    editor.getComponents().add(config);
    ExternalContribution contribution = new ExternalContribution();
    contribution.setName("Demo");
    contribution.setVersion("1.0.0");
    contribution.setEditor(editor);
    contribution.setCustomUIBundleID(customUi);
    return contribution;
  }
}
