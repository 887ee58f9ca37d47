package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.process.PidProcess;

// Using Silent runner to allow for partial stubbing and not fail on unnecessary stubs
@RunWith(MockitoJUnitRunner.Silent.class)
public class UnixMuleProcessControllerTestNew {

  private File tempDir;
  private File muleHome;
  private File binDir;
  private File muleBinaryFile;

  @Mock
  private StartedProcess mockConsoleProcess;

  @Mock
  private Process mockProcess;

  @Mock
  private PidProcess mockWrapperProcess;

  private UnixMuleProcessController controller;
  private final long timeout = 1000L;

  @Before
  public void setUp() throws IOException {
    tempDir = new File(System.getProperty("java.io.tmpdir"));
    // createTempFile followed by delete and mkdir turns the reserved unique name into an empty
    // directory for the Mule home.
    muleHome = File.createTempFile("mule-home-", "-test", tempDir);
    if (muleHome.delete()) {
      muleHome.mkdir();
    }
    muleHome.deleteOnExit();

    binDir = new File(muleHome, "bin");
    binDir.mkdir();
    binDir.deleteOnExit();

    muleBinaryFile = new File(binDir, "mule");
    muleBinaryFile.createNewFile();
    // Make binary executable
    muleBinaryFile.setExecutable(true);
    muleBinaryFile.deleteOnExit();
  }

  @Test
  public void testConstructorAcceptsValidMuleHome() {
    // Test that constructor properly accepts valid Mule Home
    controller = new UnixMuleProcessController(muleHome, timeout) {
      // getPID returns -1 so this test does not depend on querying the binary's status.
      @Override
      protected int getPID() throws Exception  {
        return -1;
      }
    };
    Assert.assertNotNull(controller);

      // The field is read by name from AbstractMuleProcessController. Renaming it there makes this
      // test fail through the catch below.
      try {
        // Use reflection to access the protected field
        java.lang.reflect.Field serviceWrapperField =
            AbstractMuleProcessController.class.getDeclaredField("muleServiceWrapper");
        serviceWrapperField.setAccessible(true);
        MuleServiceWrapper wrapper = (MuleServiceWrapper) serviceWrapperField.get(controller);

        // Verify the wrapper was created with the correct parameters
        Assert.assertNotNull("Service wrapper should not be null", wrapper);
        // assertSame requires the wrapper to keep the very File instance passed in, not an equal
        // copy.
        Assert.assertSame("Wrapper should have correct muleHome", muleHome, wrapper.getMuleHome());
        Assert.assertEquals("Wrapper should have correct timeout", timeout, wrapper.getProcessInvocationTimeout().longValue());
      } catch (Exception e) {
        Assert.fail("Could not access service wrapper: " + e.getMessage());
      }
    }


  /**
   * Without bin/mule the constructor must reject the Mule home.
   */
  @Test(expected = IllegalStateException.class)
  public void testConstructorThrowsWithInvalidMuleHome() {
    // Delete the binary to make Mule Home invalid
    muleBinaryFile.delete();

    // This should throw IllegalStateException
    new UnixMuleProcessController(muleHome, timeout);
  }

  /**
   * The binary exists but lacks execute permission, which the constructor must also reject.
   */
  @Test(expected = IllegalStateException.class)
  public void testConstructorThrowsWithNonExecutableBinary() {
    // Make binary non-executable
    muleBinaryFile.setExecutable(false);

    // This should throw IllegalStateException
    new UnixMuleProcessController(muleHome, timeout);
  }
}
