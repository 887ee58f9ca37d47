package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang.SystemUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MuleProcessControllerFactoryIntegrationTest {

  private File muleHome;
  private File binDirectory;
  private File unixBinary;
  private File windowsBinary;
  private final long timeout = 1000L;

  @Before
  public void setUp() throws IOException {
    // Create a temporary directory structure for Mule home
    Path tempDirectory = Files.createTempDirectory("mule-test-home");
    // The temporary directory is unique per run and is not registered for deletion, so it and its
    // bin files remain after the tests.
    muleHome = tempDirectory.toFile();
    binDirectory = new File(muleHome, "bin");
    binDirectory.mkdir();

    // Create Unix binary
    unixBinary = new File(binDirectory, "mule");
    Files.createFile(unixBinary.toPath());
    unixBinary.setExecutable(true);

    // Create Windows binary
    windowsBinary = new File(binDirectory, "mule.bat");
    // Both binaries are created so the factory finds the one for whichever OS runs the test.
    Files.createFile(windowsBinary.toPath());
    windowsBinary.setExecutable(true);
  }

  /**
   * The check below matches a substring of the class name, so any controller whose name contains
   * "Windows" or "Unix" passes.
   */
  @Test
  public void testCreateController() {
    // Using the factory to create a controller
    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome, timeout);

    // Verify controller is not null
    Assert.assertNotNull("Controller should not be null", controller);

    // Verify that the correct controller is created based on the OS
    if (SystemUtils.IS_OS_WINDOWS) {
      // On Windows, we expect a WindowsMuleProcessController
      Assert.assertTrue("On Windows, should create a WindowsMuleProcessController",
          controller.getClass().getName().contains("Windows"));
    } else {
      // On non-Windows systems, we expect a UnixMuleProcessController
      Assert.assertTrue("On Unix, should create a UnixMuleProcessController",
          controller.getClass().getName().contains("Unix"));
    }
  }

  /**
   * Only the binary for the current OS is deleted. The other one left in bin must not be enough
   * for the factory.
   */
  @Test(expected = IllegalStateException.class)
  public void testControllerWithNonExistentBinary() throws IOException {
    // Delete the binary that should be used
    if (SystemUtils.IS_OS_WINDOWS) {
      windowsBinary.delete();
    } else {
      unixBinary.delete();
    }

    // Try to create a controller, should throw exception since binary doesn't exist
    MuleProcessControllerFactory.createController(muleHome, timeout);
  }

  /**
   * The return value of setExecutable is not checked, so this expects the file system to apply the
   * permission change.
   */
  @Test(expected = IllegalStateException.class)
  public void testControllerWithNonExecutableBinary() throws IOException {
    // Make the binary non-executable
    if (SystemUtils.IS_OS_WINDOWS) {
      windowsBinary.setExecutable(false);
    } else {
      unixBinary.setExecutable(false);
    }

    // Try to create a controller, should throw exception since binary is not executable
    MuleProcessControllerFactory.createController(muleHome, timeout);
  }
}
