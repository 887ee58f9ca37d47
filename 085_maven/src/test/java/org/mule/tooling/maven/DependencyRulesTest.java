/*
 * A known namespace resolves to its group, artifact and provided scope. An unknown one resolves to
 * the shared InvalidDependency, whose type cannot be asked for. The extensions file starts absent,
 * then gets an entry. That entry's version is replaced when the same coordinates come again, and a
 * different artifact adds a second entry.
 */
package org.mule.tooling.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.maven.dependency.InvalidDependency;
import org.mule.tooling.maven.dependency.NamespaceToDependencyResolver;
import org.mule.tooling.maven.extension.Extension;
import org.mule.tooling.maven.extension.Extensions;
import org.mule.tooling.maven.utils.MavenUtils;

/**
 * Rules the Maven jobs rest on: a Mule schema namespace gives its transport or module dependency, and the
 * project's .mvn/extensions.xml is updated in place.
 */
class DependencyRulesTest {

  @Test
  void namespaceResolvesToItsDependencyOrTheInvalidOne() {
    // The jms namespace maps to the transports group with the provided scope.
    MavenDependency jms = NamespaceToDependencyResolver.forNamespace("http://www.garletia.org/schema/mule/jms").resolve();
    assertEquals("org.mule.transports", jms.getGroupId());
    assertEquals("mule-transport-jms", jms.getArtifactId());
    assertEquals(MavenDependency.Scope.PROVIDED, jms.getScope());

    // A namespace ending in core/current still resolves to the core module.
    MavenDependency core = NamespaceToDependencyResolver.forNamespace("http://www.garletia.org/schema/mule/core/current").resolve();
    assertEquals("mule-core", core.getArtifactId());

    MavenDependency unknown = NamespaceToDependencyResolver.forNamespace("http://example.org/other").resolve();
    // Every unknown namespace gets the one shared instance, so an identity check is enough to
    // detect it.
    assertSame(InvalidDependency.INSTANCE, unknown);
    // Asking the invalid dependency for its type throws IllegalStateException instead of returning
    // a value.
    assertThrows(IllegalStateException.class, unknown::getType);
  }

  @Test
  void extensionsFileGetsVersionReplacedOrEntryAppended(@TempDir Path dir) {
    File file = dir.resolve("extensions.xml").toFile();
    // A file that does not exist yet gives an empty result, not an exception.
    assertFalse(MavenUtils.getExtensionsModel(file).isPresent());

    // Each call returns true. The first creates the file. The second finds the same group and
    // artifact and replaces only the version. The third appends an entry with no version.
    assertTrue(MavenUtils.updateOrCreateExtension(file, new Extension("org.example", "ext", "1.0")));
    assertTrue(MavenUtils.updateOrCreateExtension(file, new Extension("org.example", "ext", "2.0")));
    assertTrue(MavenUtils.updateOrCreateExtension(file, new Extension("org.example", "other", null)));

    Extensions model = MavenUtils.getExtensionsModel(file).get();
    // Two entries, not three, because matching coordinates are updated in place.
    assertEquals(2, model.getExtensions().size());
    assertEquals(Optional.of("2.0"), model.getExtensions().get(0).getVersion());
    // The entry written without a version reads back with none.
    assertEquals(Optional.empty(), model.getExtensions().get(1).getVersion());
  }
}
