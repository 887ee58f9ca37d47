/*
 * Checks both ProjectType lookups. getProjectType finds EXAMPLE from "example" and throws
 * IllegalArgumentException on an unknown name. getProjectTypeFromValue matches a display value
 * despite surrounding spaces and different case, and returns empty when nothing matches.
 */
package org.mule.tooling.core.m2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ProjectTypeTest {

  @Test
  void namesAndDisplayValuesBothFindTheType() {
    assertEquals(ProjectType.EXAMPLE, ProjectType.getProjectType("example"));
    assertEquals(Optional.of(ProjectType.MULE_APP), ProjectType.getProjectTypeFromValue(" Mule-Application "));
    assertEquals("mule-application", ProjectType.MULE_APP.projectType());
  }

  @Test
  void unknownValuesAreRefusedOrAbsent() {
    assertThrows(IllegalArgumentException.class, () -> ProjectType.getProjectType("library"));
    assertTrue(ProjectType.getProjectTypeFromValue("library").isEmpty());
  }
}
