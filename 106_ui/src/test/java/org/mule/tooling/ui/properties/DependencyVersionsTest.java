package org.mule.tooling.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The update versions the dependency views offer for a module: the latest, the latest of the same major and the
 * latest release patch of the same minor.
 */
class DependencyVersionsTest {

  @Test
  void offersTheLatestVersionsMeasuredAgainstTheCurrentOne() {
    DependencyVersions versions =
        new DependencyVersions(Set.of("1.2.0", "1.2.3", "1.2.4-SNAPSHOT", "1.3.0", "2.0.0", "1.10.1"), "1.2.0");

    assertEquals("2.0.0", versions.getLatest());
    assertEquals("1.10.1", versions.getLatestMinor());
    assertEquals("1.2.3", versions.getLatestPatch());
  }

  @Test
  void noVersionsGiveZero() {
    DependencyVersions versions = new DependencyVersions(Set.of(), "1.0.0");

    assertEquals("0.0.0", versions.getLatest());
    assertEquals("0.0.0", versions.getLatestPatch());
  }
}
