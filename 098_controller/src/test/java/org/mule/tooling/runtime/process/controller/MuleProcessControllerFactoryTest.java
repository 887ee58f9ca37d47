package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

// Using Silent runner to allow for partial stubbing and not fail on unnecessary stubs
@RunWith(MockitoJUnitRunner.Silent.class)
public class MuleProcessControllerFactoryTest {

  private File tempDir;
  private File muleHome;
  private File binDir;
  private File unixBinary;
  private File winBinary;
  private final long timeout = 1000L;

  @Before
  public void setUp() throws IOException {
    tempDir = new File(System.getProperty("java.io.tmpdir"));
    // The reserved temp file is replaced by a directory of the same name, giving a unique, empty
    // Mule home.
    muleHome = File.createTempFile("mule-home-", "-test", tempDir);
    if (muleHome.delete()) {
      muleHome.mkdir();
    }
    muleHome.deleteOnExit();

    binDir = new File(muleHome, "bin");
    binDir.mkdir();
    binDir.deleteOnExit();

    unixBinary = new File(binDir, "mule");
    unixBinary.createNewFile();
    // Make Unix binary executable
    unixBinary.setExecutable(true);
    unixBinary.deleteOnExit();

    // Both binaries exist so either controller can be constructed directly, whatever the host OS.
    winBinary = new File(binDir, "mule.bat");
    winBinary.createNewFile();
    // Make Windows binary executable
    winBinary.setExecutable(true);
    winBinary.deleteOnExit();
  }

  @Test
  public void testCreateController() {

    // Use the factory to create a controller
    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome, timeout);

    // Verify controller is not null and is of the expected type
    Assert.assertNotNull(controller);
    // Given the declared type, this passes for any non-null result. The non-null assertion is what
    // constrains the factory.
    Assert.assertTrue(controller instanceof MuleProcessController);
  }

  /**
   * Expects construction to succeed on any OS, because bin/mule.bat exists and is executable.
   */
  @Test
  public void testDirectCreateWindowsController() throws Exception {
    // Create Windows controller directly
    WindowsMuleProcessController controller = new WindowsMuleProcessController(muleHome, timeout);
    Assert.assertNotNull("Windows controller should not be null", controller);
    Assert.assertTrue("Should be a WindowsMuleProcessController",
        controller instanceof WindowsMuleProcessController);
  }

  @Test
  public void testDirectCreateUnixController() throws Exception {
    // Create Unix controller directly
    UnixMuleProcessController controller = new UnixMuleProcessController(muleHome, timeout);
    Assert.assertNotNull("Unix controller should not be null", controller);
    Assert.assertTrue("Should be a UnixMuleProcessController", 
        controller instanceof UnixMuleProcessController);
  }

  @Test(expected = IllegalStateException.class)
  public void testInvalidMuleHome() {
    // Test with a non-existent Mule Home directory
    File invalidHome = new File(tempDir, "non-existent-directory");
    MuleProcessControllerFactory.createController(invalidHome, timeout);
  }

  /**
   * For a null home the factory is expected to throw IllegalStateException. The MuleServiceWrapper
   * constructor throws NullPointerException instead.
   */
  @Test(expected = IllegalStateException.class)
  public void testNullMuleHome() throws Exception {
    // Test with null Mule Home
    MuleProcessControllerFactory.createController(null, timeout);
  }
}
