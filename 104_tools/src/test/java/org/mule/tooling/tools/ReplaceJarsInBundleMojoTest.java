/*
 * Checks the goal that replaces repository jars also present in a bundle with marker text files;
 * the mojo's fields are set directly. A repository jar is expected to be deleted when a jar with
 * the same file name sits under the bundle's repository folder, and a __PROVIDED__ marker is
 * expected in its place. Jars found only in other bundle folders, or absent from the bundle, are
 * expected to stay. A missing repository folder or a missing bundle repository folder must fail
 * the goal.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoFailureException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplaceJarsInBundleMojoTest {

  @TempDir
  Path dir;

  @Test
  void replacesJarsTheBundleProvidesWithMarkers() throws Exception {
    Path bundle = dir.resolve("bundle");
    touch(bundle.resolve("repository/org/a/lib-1.0.jar"));
    touch(bundle.resolve("plugins/other-2.0.jar"));
    Path repository = dir.resolve("repository");
    // The paths differ from the bundle's repository/org/a/lib-1.0.jar, so the match the test
    // expects is by file name alone.
    touch(repository.resolve("org/a/1.0/lib-1.0.jar"));
    touch(repository.resolve("org/b/1.0/own-1.0.jar"));
    touch(repository.resolve("org/c/2.0/other-2.0.jar"));

    mojo(repository.toFile(), bundle.toFile(), "repository").execute();

    assertFalse(Files.exists(repository.resolve("org/a/1.0/lib-1.0.jar")));
    // On Unix the marker holds /repository/org/a/lib-1.0.jar, which is the jar's path relative to
    // the bundle folder with a leading separator.
    assertEquals(File.separator + "repository" + File.separator + "org" + File.separator + "a" + File.separator + "lib-1.0.jar",
                 new String(Files.readAllBytes(repository.resolve("org/a/1.0/__PROVIDED__lib-1.0.jar__PROVIDED__.txt")),
                            StandardCharsets.UTF_8));
    // only the bundle's repository folder is indexed
    assertTrue(Files.exists(repository.resolve("org/c/2.0/other-2.0.jar")));
    assertTrue(Files.exists(repository.resolve("org/b/1.0/own-1.0.jar")));
  }

  @Test
  void failsWhenAFolderIsMissing() throws Exception {
    Files.createDirectories(dir.resolve("bundle"));
    // Here the repository folder itself does not exist.
    assertThrows(MojoFailureException.class,
                 () -> mojo(dir.resolve("missing").toFile(), dir.resolve("bundle").toFile(), "repository").execute());
    // Here the repository folder exists, but bundle/repository does not, so the missing folder is
    // the bundle's repository folder.
    assertThrows(MojoFailureException.class,
                 () -> mojo(dir.toFile(), dir.resolve("bundle").toFile(), "repository").execute());
  }

  private static ReplaceJarsInBundleMojo mojo(File repository, File bundle, String bundleRepository) {
    ReplaceJarsInBundleMojo mojo = new ReplaceJarsInBundleMojo();
    mojo.repositoryDirectory = repository;
    mojo.bundleDirectory = bundle;
    mojo.bundleRepositoryDirectory = bundleRepository;
    return mojo;
  }

  private static void touch(Path file) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, new byte[] {1});
  }
}
