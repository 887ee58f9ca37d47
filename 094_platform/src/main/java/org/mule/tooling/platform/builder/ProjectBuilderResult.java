/*
 * Holds the outcome of a local install: the Maven dependencies that were installed and an IStatus
 * telling success or failure. The factory methods pair an error status with an empty artifact
 * list, or OK_STATUS with the given artifacts.
 */
package org.mule.tooling.platform.builder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public class ProjectBuilderResult {

  private List<MavenDependency> installedArtifacts;
  private IStatus resultStatus;

  public ProjectBuilderResult(List<MavenDependency> installedArtifacts, IStatus resultStatus) {
    this.installedArtifacts = installedArtifacts;
    this.resultStatus = resultStatus;
  }

  public List<MavenDependency> getInstalledArtifacts() {
    return installedArtifacts;
  }

  public IStatus getResultStatus() {
    return resultStatus;
  }

  /**
   * Collections.emptyList is immutable, so callers must not add to the artifacts of an error
   * result.
   */
  public static ProjectBuilderResult createErrorResult(IStatus errorStatus) {
    return new ProjectBuilderResult(Collections.emptyList(), errorStatus);
  }

  /**
   * Arrays.asList gives a fixed-size list backed by the varargs array; calling with no arguments
   * yields an empty list.
   */
  public static ProjectBuilderResult createOkResult(MavenDependency... artifacts) {
    return new ProjectBuilderResult(Arrays.asList(artifacts), Status.OK_STATUS);
  }

  public static ProjectBuilderResult createOkResult(List<MavenDependency> artifacts) {
    return new ProjectBuilderResult(artifacts, Status.OK_STATUS);
  }
}
