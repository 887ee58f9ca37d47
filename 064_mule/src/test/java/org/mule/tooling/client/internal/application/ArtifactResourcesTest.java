/*
 * Tests ArtifactResources built from a test-classpath application folder, or from a new local
 * directory when that resource is missing. It checks the getters, that a local file URL is not
 * reported as remote, and that dispose removes the working directory. setUp builds a fresh
 * instance for each test, and tearDown disposes it and deletes the artifact file.
 */
package org.mule.tooling.client.internal.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArtifactResourcesTest {

  private ArtifactResources artifactResources;
  private File artifactFile;
  private static final String APPLICATIONS_DATASENSE_STATIC = "applications/datasense-static";


  @Before
  public void setUp() throws Exception {
    // FileUtils.toFile returns null when the resource is missing, which sends setUp into the
    // fallback below.
    artifactFile = FileUtils.toFile(getClass().getClassLoader().getResource(APPLICATIONS_DATASENSE_STATIC));

    if (artifactFile == null) {
      // A relative path, so the fallback directory is created under the process's current working
      // directory.
      artifactFile = new File("temp-test-artifact");
      artifactFile.mkdirs();
    }

    artifactResources = new ArtifactResources("testArtifact", artifactFile.toURI().toURL());
  }

  @After
  public void tearDown() {
    if (artifactResources != null) {
      // testDispose has already called dispose by this point, so dispose must tolerate a second
      // call for that test to pass.
      artifactResources.dispose();
    }
    if (artifactFile != null && artifactFile.exists()) {
      // File.delete removes only a file or an empty directory, so a non-empty artifact folder
      // stays in place.
      artifactFile.delete();
    }
  }

  @Test
  public void testGetArtifactId() {
    assertEquals("testArtifact", artifactResources.getArtifactId());
  }

  @Test
  public void testGetArtifactUrlContent() {
    assertNotNull(artifactResources.getArtifactUrlContent());
  }

  @Test
  public void testGetRootArtifactFile() {
    assertNotNull(artifactResources.getRootArtifactFile());
  }

  @Test
  public void testGetWorkingDirectory() {
    assertNotNull(artifactResources.getWorkingDirectory());
  }

  @Test
  public void testGetArtifactType() {
    assertNotNull(artifactResources.getArtifactType());
  }

  @Test
  public void testIsRemote() {
    // The artifact URL points to a local file, so isRemote is expected to be false.
    assertFalse(artifactResources.isRemote());
  }

  @Test
  public void testDispose() {
    File rootArtifactFile = artifactResources.getRootArtifactFile();
    File workingDirectory = artifactResources.getWorkingDirectory();

    assertTrue(rootArtifactFile.exists());
    assertTrue(workingDirectory.exists());

    artifactResources.dispose();

    // Only the working directory must be gone after dispose; the root artifact file is not checked
    // afterwards.
    assertFalse(workingDirectory.exists());

  }

  @Test
  public void testToString() {
    String toStringResult = artifactResources.toString();
    assertNotNull(toStringResult);
    // Checks only that toString includes the artifact id in key=value form.
    assertTrue(toStringResult.contains("artifactId=testArtifact"));
  }
}
