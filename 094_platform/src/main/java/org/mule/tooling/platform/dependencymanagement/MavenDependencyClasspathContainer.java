/*
 * JDT classpath container that stands for one Maven dependency. Its path encodes the dependency's
 * coordinates under a fixed first segment, and fromPath reverses that encoding so an initializer
 * can rebuild the dependency from the path alone. Whoever creates the container supplies its
 * entries.
 */
package org.mule.tooling.platform.dependencymanagement;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;

public class MavenDependencyClasspathContainer implements IClasspathContainer {
	
  protected static final String PATH_SEPARATOR = String.valueOf('/');
  private static final String REGEX = ":";
  public final static String MAVEN_DEP_LIB = "MAVEN_DEP_LIB";
  private final IClasspathEntry[] entries;
  private MavenDependency dependency;
  private String description;
  private String version;

  public MavenDependencyClasspathContainer(MavenDependency dependency) {
    this(dependency, new IClasspathEntry[0]);
  }

  public MavenDependencyClasspathContainer(MavenDependency dependency, IClasspathEntry[] entries) {
    this(dependency, entries, dependency.getArtifactId());
  }

  public MavenDependencyClasspathContainer(MavenDependency dependency, IClasspathEntry[] entries, String name) {
    this.dependency = dependency;
    this.description = name;
    this.version = dependency.getVersion();
    this.entries = entries;
  }

  public IClasspathEntry[] getEntries() {
    return entries;
  }

  public IClasspathEntry[] getClasspathEntries() {
    return entries;
  }

  public String getDescription() {
    // Display label. For example, artifact lib at version 1.0 reads "lib [v1.0] ", including a
    // trailing space.
    return description + " [v" + version + "] ";
  }

  public int getKind() {
    return IClasspathContainer.K_APPLICATION;
  }

  public IPath getPath() {
    return getContainerPath(toMavenCoords(dependency));
  }

  /**
   * Joins group, artifact, version, type and an optional classifier with colons, using jar when no
   * type is set. For example, org.example, lib, 1.0, no type and classifier tests give
   * org.example:lib:1.0:jar:tests.
   */
  public static String toMavenCoords(MavenDependency dependency) {
    String versionString = dependency.getGroupId() + ":" + dependency.getArtifactId() + (":" + dependency.getVersion());
    if (dependency.getType().isPresent()) {
      versionString += ":" + dependency.getType().get();
    } else {
        versionString += ":jar";
    }
    if (dependency.getClassifier().isPresent()) {
      versionString += ":" + dependency.getClassifier().get();
    }

    return versionString;
  }

  public static IPath getContainerPath(MavenDependency mavenDep) {
    return getContainerPath(toMavenCoords(mavenDep));
  }

  public static IPath getContainerPath(String name) {
    // Turns every colon into a slash under the fixed first segment, so the example above becomes
    // MAVEN_DEP_LIB/org.example/lib/1.0/jar/tests. Dots in the group stay inside a single segment.
    return new Path(MAVEN_DEP_LIB + PATH_SEPARATOR + (getContainerPathQualifier(name)));
  }

  private static String getContainerPathQualifier(String name) {
    return name.replaceAll(REGEX, PATH_SEPARATOR);
  }


  public static boolean isMavenDep(IClasspathEntry entry) {
    IPath path = entry.getPath();
    return isMavenDep(path);
  }

  public static boolean isMavenDep(IPath path) {
    // Only the first segment is checked, so any path that starts with MAVEN_DEP_LIB counts,
    // however many segments follow.
    if (path == null || path.segmentCount() <= 0 || !MAVEN_DEP_LIB.equals(path.segment(0))) {
      return false;
    }
    return true;
  }


  public static MavenDependencyClasspathContainer fromPath(IPath containerPath) {

    String[] segments = containerPath.removeFirstSegments(1).segments();

    return new MavenDependencyClasspathContainer(createMavenDependency(segments));
  }

  /**
   * Expects at least four segments, in group, artifact, version, type order, as written by
   * getContainerPath. A fifth segment becomes the classifier, and any further ones are ignored.
   */
  private static MavenDependency createMavenDependency(String... segments) {
    PojoMavenDependencyBuilder builder = PojoMavenDependencyBuilder.newInstance()
        .withGroupId(segments[0])
         .withArtifactId(segments[1])
         .withVersion(segments[2])
         .withType(segments[3]);
    if (segments.length == 5) {
      builder.withClassifier(segments[4]);
    }
    return builder.build();
  }

  public MavenDependency getDependency() {
    return dependency;
  }

}
