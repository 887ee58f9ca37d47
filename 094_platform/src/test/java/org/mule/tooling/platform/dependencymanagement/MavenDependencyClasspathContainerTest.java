/*
 * Checks that a container path encodes a dependency as group, artifact, version, type and
 * classifier segments after MAVEN_DEP_LIB. It also checks that parsing the path gives back the
 * same coordinates and description, and that unrelated or null paths are not recognized.
 */
package org.mule.tooling.platform.dependencymanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;

/** A MAVEN_DEP_LIB container path carries the dependency's coordinates, and the initializer reads them back. */
class MavenDependencyClasspathContainerTest {

  @Test
  void containerPathCarriesTheCoordinatesBackAndForth() {
    // No type is set here, yet both the expected path and the expected coordinates carry jar as
    // the type.
    MavenDependency dependency = PojoMavenDependencyBuilder.newInstance().withGroupId("org.acme").withArtifactId("lib")
        .withVersion("1.2.0").withClassifier("tests").build();

    IPath path = MavenDependencyClasspathContainer.getContainerPath(dependency);

    assertEquals("MAVEN_DEP_LIB/org.acme/lib/1.2.0/jar/tests", path.toString());
    assertTrue(MavenDependencyClasspathContainer.isMavenDep(path));
    MavenDependency back = MavenDependencyClasspathContainer.fromPath(path).getDependency();
    assertEquals("org.acme:lib:1.2.0:jar:tests", MavenDependencyClasspathContainer.toMavenCoords(back));
    // The description is the artifact id followed by the version in brackets, with a trailing
    // space.
    assertEquals("lib [v1.2.0] ", MavenDependencyClasspathContainer.fromPath(path).getDescription());
  }

  @Test
  void otherContainersAreNotMavenDependencies() {
    assertFalse(MavenDependencyClasspathContainer.isMavenDep(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
    // A null path gives false rather than an exception.
    assertFalse(MavenDependencyClasspathContainer.isMavenDep((IPath) null));
  }
}
