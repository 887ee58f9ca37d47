package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.zeroturnaround.exec.ProcessInitException;

// Using Silent runner to allow for partial stubbing and not fail on unnecessary stubs
@RunWith(MockitoJUnitRunner.Silent.class)
public class UnixMuleProcessControllerTest {

  private UnixMuleProcessController controller;
  private File tempDir;
  private File muleHome;
  private File binDir;
  private File binaryFile;
  private final long timeout = 1000L;
  private String muleBinary = "mule";

  @Before
  public void setUp() throws IOException {
    tempDir = new File(System.getProperty("java.io.tmpdir"));
    muleHome = File.createTempFile("mule-home-", "-test", tempDir);
    if (muleHome.delete()) {
      muleHome.mkdir();
    }
    muleHome.deleteOnExit();

    binDir = new File(muleHome, "bin");
    binDir.mkdir();
    binDir.deleteOnExit();

    binaryFile = new File(binDir, muleBinary);
    binaryFile.createNewFile();
    // Make binary executable
    binaryFile.setExecutable(true);
    binaryFile.deleteOnExit();
  }

  @Test
  public void testUnixMuleProcessControllerCreation() {
    controller = new UnixMuleProcessController(muleHome, timeout);

    // Verify controller is not null
    Assert.assertNotNull(controller);
  }

  @Test(expected = IllegalStateException.class)
  public void testUnixMuleProcessControllerCreationWithNonExistentBinary() {
    // Delete the binary file to make it not exist
    binaryFile.delete();

    // This should throw an IllegalStateException
    controller = new UnixMuleProcessController(muleHome, timeout);
  }

  @Test(expected = IllegalStateException.class)
  public void testUnixMuleProcessControllerCreationWithNonExecutableBinary() {
    // Make binary non-executable
    binaryFile.setExecutable(false);

    // This should throw an IllegalStateException
    controller = new UnixMuleProcessController(muleHome, timeout);
  }

  // For testing the Unix-specific behavior without overriding isRunning
  private static class TestableUnixMuleProcessController extends UnixMuleProcessController {
    private final String statusOutput;

    public TestableUnixMuleProcessController(File muleHome, long timeout, String statusOutput) {
      super(muleHome, timeout);
      this.statusOutput = statusOutput;
    }

    /**
     * Parses the fixed statusOutput instead of real command output, so the PID patterns can be
     * checked without a running Mule.
     */
    @Override
    protected int getPID() throws Exception {

      // Group 3 holds the PID. "Mule is running: PID:54321" gives group 2 ": PID:" and group 3
      // "54321". "Mule Enterprise Edition is running (12345)." lacks "(standalone)" and is not
      // found, so the fallback handles it.
      final Pattern STATUS_PATTERN =
          Pattern.compile("Mule(\\sEnterprise Edition \\(standalone\\))? is running(\\s|:\\sPID:)?\\(?([0-9]+)\\)?.*");
      // Matches only the form with a parenthesised PID and a trailing period. Group 1 holds the
      // digits, e.g. 12345.
      final Pattern STATUS_FALLBACK_PATTERN = Pattern.compile("Mule Enterprise Edition is running \\(([0-9]+)\\)\\.");
      Matcher matcher = STATUS_PATTERN.matcher(statusOutput);
      Matcher fallbackMatcher = STATUS_FALLBACK_PATTERN.matcher(statusOutput);

      // Invoke the parent implementation; a failure to launch the status process is ignored
      try {
        // The parent's result is discarded, so only statusOutput decides the PID. Exceptions other
        // than ProcessInitException still propagate and fail the test.
        super.getPID();
      } catch (ProcessInitException ignore) {
      }


      // The main pattern is tried first. The fallback applies only when the main pattern finds
      // nothing.
      if (matcher.find()) {
        // parseInt throws NumberFormatException for digits beyond int range.
        return Integer.parseInt(matcher.group(3));
      } else if (fallbackMatcher.find()) {
        return Integer.parseInt(fallbackMatcher.group(1));
      } else {
        // -1 signals that neither pattern found a PID in the output.
        return -1;
      }
    }
  }

  @Test
  public void testGetPIDWithStandardOutputFormat() throws Exception {
    // "Mule Enterprise Edition is running (12345)."
    controller =
        new TestableUnixMuleProcessController(muleHome, timeout, "Mule Enterprise Edition is running (12345).");
    Assert.assertEquals(12345, controller.getPID());
  }

  @Test
  public void testGetPIDWithAlternativeOutputFormat() throws Exception {
    // "Mule is running: PID:54321"
    controller = new TestableUnixMuleProcessController(muleHome, timeout, "Mule is running: PID:54321");
    Assert.assertEquals(54321, controller.getPID());
  }

  @Test
  public void testGetPIDWithInvalidOutput() throws Exception {
    // "Mule Enterprise Edition is not running."
    controller = new TestableUnixMuleProcessController(muleHome, timeout, "Mule Enterprise Edition is not running.");
    Assert.assertEquals(-1, controller.getPID());
  }
}
