/*
 * Declares one directory of the packaged repository with its file names and how it is checked
 * against and extracted for a destination repository, plus constants shared by the packaging
 * strategies.
 */
package org.mule.tooling.core.m2.internal.repo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.aether.artifact.Artifact;

public interface MavenRepositoryEntry {

  public static final String FILESIZE_SUFFIX = "_";
  /**
   * Evaluates to "_fileSize_"; files with this prefix are hidden by FileSizeMarksStrategy.
   */
  public static final String FILESIZE_PREFIX = MavenRepositoryEntry.FILESIZE_SUFFIX + "fileSize" + MavenRepositoryEntry.FILESIZE_SUFFIX;
  List<String> ARTIFACT_EXTENSIONS = Arrays.asList(".jar", ".pom", ".zip", ".tar", ".tar.gz");
  String FILESIZE_PROPERTIES = "artifact-sizes.properties";

  String getEntryPath();

  Set<String> getFileNames();

  boolean existsIn(File file);

  boolean overrides(File file);

  List<Artifact> getArtifacts(File directory) throws IOException;

  RemoteRepositoriesMetadata getRemoteRepositoryMetadata(File destRepository);

  void setPackagingStrategy(MavenRepositoryPackagingStrategy packagingStrategy);

}
