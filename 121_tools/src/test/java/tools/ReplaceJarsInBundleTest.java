/*
 * Runs ReplaceJarsInBundle.main on a temporary repository and bundle. A repository jar whose file
 * name also appears under the bundle's chosen subfolder is deleted. A marker file holding the
 * jar's bundle-relative path takes its place.
 */
package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplaceJarsInBundleTest {

  @TempDir
  Path dir;

  @Test
  void replacesRepositoryJarsAlreadyInTheBundle() throws Exception {
    Path repository = dir.resolve("repository");
    Path bundle = dir.resolve("bundle");
    // a-1.0.jar also sits under bundle/lib, so it gets replaced.
    File provided = write(repository.resolve("org/a/1.0/a-1.0.jar"));
    File own = write(repository.resolve("org/b/1.0/b-1.0.jar"));
    write(bundle.resolve("lib/opt/a-1.0.jar"));
    // This file has the same name as a repository jar but lies under "other", which the "lib"
    // argument does not cover.
    write(bundle.resolve("other/b-1.0.jar"));

    ReplaceJarsInBundle.main(new String[] {repository.toString(), bundle.toString(), "lib"});

    assertFalse(provided.exists());
    // The marker goes in the deleted jar's folder. Its content is the path inside the bundle with
    // a leading separator, for example /lib/opt/a-1.0.jar on Unix.
    File marker = new File(provided.getParentFile(), "__PROVIDED__a-1.0.jar__PROVIDED__.txt");
    assertEquals(File.separator + "lib" + File.separator + "opt" + File.separator + "a-1.0.jar",
                 new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));
    // b-1.0.jar is in the bundle, but outside the scanned subfolder
    assertTrue(own.exists());
  }

  @Test
  void needsThreeArguments() {
    // The expected arguments are repository, bundle and subfolder, so two arguments are rejected.
    assertThrows(IllegalArgumentException.class, () -> ReplaceJarsInBundle.main(new String[] {"repo", "bundle"}));
  }

  private static File write(Path path) throws Exception {
    Files.createDirectories(path.getParent());
    // One byte of content is enough, since only file names and locations matter.
    return Files.write(path, new byte[] {1}).toFile();
  }
}
