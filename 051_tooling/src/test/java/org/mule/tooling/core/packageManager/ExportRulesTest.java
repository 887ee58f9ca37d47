/*
 * Exercises the helpers that every export delegate inherits from BaseExportDelegate, through a
 * minimal subclass whose export does nothing. The tests cover how the output file is named and how
 * the finished archive is moved into place or kept where it is. They also check that the export
 * properties come out in order and read back through MuleExportProperties, and that an application
 * deployment copies the listed libraries into its lib folder. Each test works inside its own JUnit
 * temporary directory, so files never carry over from one test to the next.
 */
package org.mule.tooling.core.packageManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;

/**
 * The rules the export delegates share: the archive's name, where the finished archive ends up, the export properties,
 * and the libraries an application archive gets.
 */
class ExportRulesTest {

  /**
   * JUnit injects a fresh temporary directory for each test and deletes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void archiveNameGetsTheZipExtensionOnlyWhenItLacksIt() {
    Delegate delegate = new Delegate(dir.toString());

    // The first argument is passed as null, and the bare name "app" gets ".zip" appended under the
    // delegate's output path.
    assertEquals(dir.resolve("app.zip").toFile(), delegate.createOutputFile(null, "app"));
    // A name that already ends in ".zip" is kept as it is, so it becomes "app.zip" and never
    // "app.zip.zip".
    assertEquals(dir.resolve("app.zip").toFile(), delegate.createOutputFile(null, "app.zip"));
  }

  @Test
  void finishedArchiveReplacesAnEarlierOneAtTheOutputPathAndTheTemporaryOneIsRemoved() throws IOException {
    Path zip = Files.writeString(dir.resolve("app.jar"), "new");
    Path out = Files.createDirectories(dir.resolve("out"));
    // The destination is prefilled with "old" so that the "new" content asserted later proves the
    // file was overwritten.
    File destination = Files.writeString(out.resolve("app.zip"), "old").toFile();
    Delegate delegate = new Delegate(out.toString());

    // The temporary jar is wrapped in an Eclipse Path. Afterwards the destination holds its
    // content, becomes the output file, and the jar itself is gone.
    delegate.copyResultAndSetOutputFile(new org.eclipse.core.runtime.Path(zip.toString()), destination);

    assertEquals(destination, delegate.getOutputFile());
    assertEquals("new", Files.readString(destination.toPath()));
    assertFalse(Files.exists(zip));
  }

  @Test
  void withoutAnOutputPathTheTemporaryArchiveIsTheResult() throws IOException {
    Path zip = Files.writeString(dir.resolve("app.jar"), "zip");
    // A delegate built with a null output path has nowhere to copy the archive to.
    Delegate delegate = new Delegate(null);

    // Even though a destination is given, the null output path makes the temporary jar itself the
    // output file, and the jar is left in place.
    delegate.copyResultAndSetOutputFile(new org.eclipse.core.runtime.Path(zip.toString()), new File("app.zip"));

    assertEquals(zip.toFile(), delegate.getOutputFile());
    assertTrue(Files.exists(zip));
  }

  @Test
  void exportPropertiesNameTheFormatAndTheProjectsInOrder() {
    Properties properties = new Delegate(null).createExportProperties(Arrays.asList("domain", "app"));

    // The format version is "2.0", and the project names are joined with commas in list order.
    assertEquals("2.0", properties.getProperty(BasePackageManager.EXPORT_VERSION_PROPERTY));
    assertEquals("domain,app", properties.getProperty(BasePackageManager.EXPORTED_PROJECTS));
  }

  @Test
  void exportPropertiesReadBackListTheProjectsThatTheArchiveHolds() throws IOException {
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // The properties are stored with an empty comment header, the same way they would be written
    // into an archive.
    new Delegate(null).createExportProperties(Arrays.asList("domain", "app")).store(written, "");

    MuleExportProperties read = MuleExportProperties.load(new ByteArrayInputStream(written.toByteArray()));
    // An empty stream loads without error and yields an empty project list rather than null.
    MuleExportProperties none = MuleExportProperties.load(new ByteArrayInputStream(new byte[0]));

    assertEquals("2.0", read.getExportVersion());
    assertEquals(Arrays.asList("domain", "app"), read.getExportedProjectsList());
    assertEquals(Collections.emptyList(), none.getExportedProjectsList());
  }

  @Test
  void applicationArchiveGetsTheExportedLibrariesInLibAndNoneWithoutAList() throws Exception {
    File library = Files.writeString(dir.resolve("a.jar"), "jar").toFile();
    File withList = dir.resolve("with").toFile();
    File withoutList = dir.resolve("without").toFile();

    // With a list, each library is copied by its file name into lib under the deployment folder,
    // so a.jar ends up at lib/a.jar.
    new MuleApplicationDeployment(withList).copyClasspathLibs(null, new MuleExportLibsList(Collections.singletonList(library)));
    // Without a list nothing is copied, and the deployment folder is not even created.
    new MuleApplicationDeployment(withoutList).copyClasspathLibs(null, null);

    assertEquals("jar", Files.readString(withList.toPath().resolve("lib/a.jar")));
    assertFalse(withoutList.exists());
  }

  /**
   * The delegate's export returns null, so only the shared base-class helpers are under test.
   */
  private static final class Delegate extends BaseExportDelegate {

    Delegate(String outputPath) {
      super(outputPath);
    }

    @Override
    public File export(IProgressMonitor monitor) {
      return null;
    }
  }
}
