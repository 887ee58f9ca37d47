/*
 * Builds a file-based remote repository holding only snapshot metadata for one artifact, then
 * calls SnapshotUpdater.resolveSnapshot against an empty local repository and again after filling
 * it. A diff is reported while the local repository lacks the file for the build the metadata
 * names, and none once that file exists.
 */
package org.mule.tooling.core.m2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.RepositoryPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapshotUpdaterTest {

  /**
   * Maven layout folder for the snapshot version: group path, artifact id, version.
   */
  private static final String FOLDER = "org/example/dw-lib/1.0.0-SNAPSHOT/";

  @Test
  void aBuildOfTheRepositoryThatTheLocalRepositoryLacksIsADiff(@TempDir Path remote, @TempDir Path local) throws Exception {
    Files.createDirectories(remote.resolve(FOLDER));
    // The metadata names a timestamp and build number 3; together they take the place of SNAPSHOT
    // in the file name written below.
    Files.writeString(remote.resolve(FOLDER + "maven-metadata.xml"), String.join("\n",
        "<metadata><groupId>org.example</groupId><artifactId>dw-lib</artifactId><version>1.0.0-SNAPSHOT</version>",
        "<versioning><snapshot><timestamp>20260101.101010</timestamp><buildNumber>3</buildNumber></snapshot>",
        "<lastUpdated>20260101101010</lastUpdated></versioning></metadata>"));
    // Snapshots are enabled with the daily update policy and the ignore checksum policy, on a
    // repository addressed by file URI.
    List<RemoteRepository> repositories =
        List.of(new RemoteRepository.Builder("exchange", "default", remote.toUri().toString())
            .setSnapshotPolicy(new RepositoryPolicy(true, "daily", "ignore")).build());
    // The classifier dw-library and the extension jar form the end of the expected file name.
    DefaultArtifact artifact = new DefaultArtifact("org.example", "dw-lib", "dw-library", "jar", "1.0.0-SNAPSHOT");

    assertTrue(SnapshotUpdater.resolveSnapshot(local.toFile(), repositories, artifact).hasDiff());

    Files.createDirectories(local.resolve(FOLDER));
    // An empty file under the resolved build's name is enough for no diff to be reported.
    Files.writeString(local.resolve(FOLDER + "dw-lib-1.0.0-20260101.101010-3-dw-library.jar"), "");
    assertFalse(SnapshotUpdater.resolveSnapshot(local.toFile(), repositories, artifact).hasDiff());
  }
}
