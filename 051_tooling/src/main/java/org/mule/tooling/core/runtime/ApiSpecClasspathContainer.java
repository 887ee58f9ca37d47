/*
 * Implements a JDT classpath container for one API specification dependency. Its path is computed
 * from the dependency on each getPath call rather than stored. The static helpers let callers
 * build that path, and recognize an API spec container path or classpath entry by its first
 * segment, without holding a container.
 */
package org.mule.tooling.core.runtime;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * The classpath container of one API specification dependency: path "org.mule.tooling.API_SPEC/groupId/artifactId/
 * version", its resolved artifacts as entries, named after the asset (its artifact id until the asset's name is
 * known).
 */
public class ApiSpecClasspathContainer implements IClasspathContainer {

  public static final String CONTAINER_ID = "org.mule.tooling.API_SPEC";

  private final MavenDependency dependency;
  private final IClasspathEntry[] entries;
  private final String name;

  public ApiSpecClasspathContainer(MavenDependency dependency) {
    // Starts with an empty array rather than null, so getClasspathEntries can always be iterated.
    this(dependency, new IClasspathEntry[0]);
  }

  public ApiSpecClasspathContainer(MavenDependency dependency, IClasspathEntry[] entries) {
    this(dependency, entries, dependency.getArtifactId());
  }

  public ApiSpecClasspathContainer(MavenDependency dependency, IClasspathEntry[] entries, String name) {
    this.dependency = dependency;
    this.entries = entries;
    this.name = name;
  }

  public static IPath getContainerPath(MavenDependency dependency) {
    // For example, group org.example, artifact api and version 1.0.0 give
    // org.mule.tooling.API_SPEC/org.example/api/1.0.0.
    return new Path(CONTAINER_ID).append(dependency.getGroupId()).append(dependency.getArtifactId()).append(dependency.getVersion());
  }

  public static boolean isApiSpec(IPath path) {
    // Only the first segment is checked, so any path under the id matches, including the bare id;
    // a null or empty path does not.
    return path != null && path.segmentCount() > 0 && CONTAINER_ID.equals(path.segment(0));
  }

  public static boolean isApiSpec(IClasspathEntry entry) {
    return entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER && isApiSpec(entry.getPath());
  }

  @Override
  public IClasspathEntry[] getClasspathEntries() {
    return entries;
  }

  @Override
  public String getDescription() {
    return name;
  }

  @Override
  public int getKind() {
    return IClasspathContainer.K_APPLICATION;
  }

  @Override
  public IPath getPath() {
    return getContainerPath(dependency);
  }
}
