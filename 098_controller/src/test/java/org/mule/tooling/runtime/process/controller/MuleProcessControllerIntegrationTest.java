package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang.SystemUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MuleProcessControllerIntegrationTest {

  private File muleHome;
  private File binDirectory;
  private File unixBinary;
  private File windowsBinary;
  private final long timeout = 1000L;

  @Before
  public void setUp() throws IOException {
    // Create a temporary directory structure for Mule home
    Path tempDirectory = Files.createTempDirectory("mule-test-home");
    // Unique per run and not registered for deletion, so the directory and its bin files remain
    // after the tests.
    muleHome = tempDirectory.toFile();
    binDirectory = new File(muleHome, "bin");
    binDirectory.mkdir();

    // Create Unix binary
    unixBinary = new File(binDirectory, "mule");
    // Files.createFile throws if the file already exists. The directory is new, so both creations
    // succeed.
    Files.createFile(unixBinary.toPath());
    unixBinary.setExecutable(true);

    // Create Windows binary
    windowsBinary = new File(binDirectory, "mule.bat");
    Files.createFile(windowsBinary.toPath());
    windowsBinary.setExecutable(true);
  }

  /**
   * instanceof is stricter than the name-substring check in
   * MuleProcessControllerFactoryIntegrationTest. A subclass passes; an unrelated class with a
   * matching name does not.
   */
  @Test
  public void testMuleProcessControllerFactoryCreatesController() {
    // Test that the factory creates the correct controller based on OS
    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome, timeout);

    // Verify controller is not null
    Assert.assertNotNull("Controller should not be null", controller);

    // Verify that the correct controller is created based on the OS
    if (SystemUtils.IS_OS_WINDOWS) {
      // On Windows, we expect a WindowsMuleProcessController
      Assert.assertTrue("On Windows, should create a WindowsMuleProcessController",
          controller instanceof WindowsMuleProcessController);
    } else {
      // On non-Windows systems, we expect a UnixMuleProcessController
      Assert.assertTrue("On Unix, should create a UnixMuleProcessController",
          controller instanceof UnixMuleProcessController);
    }
  }

  /**
   * Both binaries exist, so direct construction of either controller is expected to work on any
   * host OS.
   */
  @Test
  public void testUnixMuleProcessControllerCreation() throws Exception {
    // Directly create a UnixMuleProcessController
    UnixMuleProcessController controller = new UnixMuleProcessController(muleHome, timeout);

    // Verify controller is not null
    Assert.assertNotNull("Unix controller should not be null", controller);

    // Verify the controller is of the expected type
    Assert.assertTrue(controller instanceof UnixMuleProcessController);
  }

  @Test
  public void testWindowsMuleProcessControllerCreation() throws Exception {
    // Directly create a WindowsMuleProcessController
    WindowsMuleProcessController controller = new WindowsMuleProcessController(muleHome, timeout);

    // Verify controller is not null
    Assert.assertNotNull("Windows controller should not be null", controller);

    // Verify the controller is of the expected type
    Assert.assertTrue(controller instanceof WindowsMuleProcessController);
  }

  @Test
  public void testControllerWithNonExistentUnixBinary() throws Exception {
    // Delete the Unix binary
    unixBinary.delete();

    // The message must contain "not present", so rewording the controller's exception text breaks
    // this test.
    try {
      // Try to directly create a UnixMuleProcessController, should throw exception
      new UnixMuleProcessController(muleHome, timeout);
      // Reached only if the constructor does not throw.
      Assert.fail("Expected IllegalStateException because Unix binary is missing");
    } catch (IllegalStateException e) {
      // Verify exception message indicates binary issue
      Assert.assertTrue(e.getMessage().contains("not present"));
    }
  }

  @Test
  public void testControllerWithNonExistentWindowsBinary() throws Exception {
    // Delete the Windows binary
    windowsBinary.delete();

    try {
      // Try to directly create a WindowsMuleProcessController, should throw exception
      new WindowsMuleProcessController(muleHome, timeout);
      Assert.fail("Expected IllegalStateException because Windows binary is missing");
    } catch (IllegalStateException e) {
      // Verify exception message indicates binary issue
      Assert.assertTrue(e.getMessage().contains("not present"));
    }
  }

  /**
   * Both binaries lose execute permission, so the outcome does not depend on which controller the
   * factory picks. The assertion after the call is never reached when the expected exception is
   * thrown.
   */
  @Test(expected = IllegalStateException.class)
  public void testControllerWithNonExecutableBinary() throws Exception {
    // Make binaries non-executable
    unixBinary.setExecutable(false);
    windowsBinary.setExecutable(false);

    // Try to create a controller, should throw exception
    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome, timeout);

    // We should not reach here due to the exception
    Assert.assertNotNull(controller);
  }
}
