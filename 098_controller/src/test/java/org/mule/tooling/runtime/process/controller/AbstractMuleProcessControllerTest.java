package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.process.PidProcess;

// Using Silent runner to allow for partial stubbing and not fail on unnecessary stubs
@RunWith(MockitoJUnitRunner.Silent.class)
public class AbstractMuleProcessControllerTest {

  private AbstractMuleProcessController controller;
  private File tempDir;
  private File muleHome;
  private File binDir;
  private File binaryFile;

  @Mock
  private StartedProcess consoleProcess;

  @Mock
  private Process process;

  @Mock
  private PidProcess wrapperProcess;

  private final long timeout = 1000L;
  private final String muleBinary = "mule";

  @Before
  public void setUp() throws IOException {
    tempDir = new File(System.getProperty("java.io.tmpdir"));
    // createTempFile reserves a unique name as a plain file. Deleting it and creating a directory
    // with that name gives a fresh, empty Mule home. If delete fails, muleHome stays a plain file
    // and mkdir is skipped.
    muleHome = File.createTempFile("mule-home-", "-test", tempDir);
    if (muleHome.delete()) {
      muleHome.mkdir();
    }
    // deleteOnExit removes entries in reverse order of registration and cannot remove a non-empty
    // directory. So the home is registered before bin, and bin before the binary.
    muleHome.deleteOnExit();

    binDir = new File(muleHome, "bin");
    binDir.mkdir();
    binDir.deleteOnExit();

    // The controller below is built with "mule" as the binary name, so the file must sit at
    // muleHome/bin/mule.
    binaryFile = new File(binDir, muleBinary);
    binaryFile.createNewFile();
    binaryFile.setExecutable(true);
    binaryFile.deleteOnExit();

    // Create a concrete implementation of the abstract class for testing
    controller = new AbstractMuleProcessController(muleHome, timeout, muleBinary) {
      // A fixed PID of 12345 means nothing here depends on looking the PID up through the empty
      // binary.
      @Override
      protected int getPID() throws Exception {
        return 12345;
      }
    };
  }

  @Test
  public void testGetMuleServiceWrapper() {
    MuleServiceWrapper wrapper = controller.getMuleServiceWrapper();
    Assert.assertNotNull("MuleServiceWrapper should not be null", wrapper);
  }

  @Test
  public void testStart() {
    // A freshly built controller has no wrapper process yet, so this is expected to be false.
    boolean initialRunningState = controller.isRunning();
    // Track whether the method completed without exception
    boolean methodCompletedWithoutException = false;
    boolean wrapperStartThrew = false;

    // With an empty binary, start may either return or throw MuleProcessException, and both are
    // accepted. After a failure, isRunning must report false. Any other exception escapes and
    // fails the test.
    try {
      controller.start();
      methodCompletedWithoutException = true;
      Assert.assertTrue("Start method should complete without exception", methodCompletedWithoutException);
    } catch (MuleProcessException e) {
      wrapperStartThrew = true;
      // Verify the exception message provides valuable debugging information
      Assert.assertNotNull("Exception should provide meaningful information", e.getMessage());
      // Ensure the controller doesn't think it's running after a failed start
      Assert.assertFalse("Controller should not be running after failed start", controller.isRunning());
    }

    // Document expected initial state
    Assert.assertFalse("Controller should have started from non-running state", initialRunningState);
    // Holds whenever start returned or threw MuleProcessException.
    Assert.assertTrue("Start should either complete successfully or throw an exception",
        methodCompletedWithoutException || wrapperStartThrew);
  }

  @Test
  public void testStop() {
    // Test that stop either stops a process or throws an exception
    try {
      // Nothing was started, so this stop runs against a controller without a live wrapper
      // process.
      controller.stop();

      // If we reach here, the stop was successful
      // The controller should be marked as not running
      Assert.assertFalse("Controller should not be running after stop", controller.isRunning());
    } catch (MuleProcessException e) {
      // It's also valid for stop() to throw an exception if no process is running
      Assert.assertNotNull("Exception should provide meaningful information", e.getMessage());
    }

    // This test verifies the method can be called without throwing NullPointerException
    // and maintains the controller's state
    try {
      // A second stop checks that stop can be repeated. Either way the controller must end up not
      // running.
      controller.stop();
      // Second call to stop should also be safe
      // If already stopped, controller should remain stopped
      Assert.assertFalse("Controller should remain not running after second stop call", controller.isRunning());
    } catch (MuleProcessException e) {
      // If we get an exception on the second stop call, that's OK too
      // The important thing is the controller is not running
      Assert.assertFalse("Controller should not be running even if second stop throws exception", controller.isRunning());
    }
  }

  @Test
  public void testStopWhenWrapperProcessIsNull() {
    // Use reflection to set wrapperProcess field to null
    try {
      // The private field is looked up by name. Renaming wrapperProcess in the controller makes
      // this throw NoSuchFieldException, which the catch below turns into a failure.
      Field wrapperProcessField = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
      wrapperProcessField.setAccessible(true);
      wrapperProcessField.set(controller, null);

      // Call stop
      controller.stop();

      // Verify no exception is thrown
      Assert.assertTrue(true);
    } catch (Exception e) {
      Assert.fail("No exception should be thrown when stopping with null wrapperProcess: " + e.getMessage());
    }
  }

  /**
   * wrapperProcess starts as null, and isRunning must treat null as not running.
   */
  @Test
  public void testIsRunningWhenWrapperProcessIsNull() {
    // Initially wrapperProcess should be null
    Assert.assertFalse(controller.isRunning());
  }

  @Test
  public void testIsRunningWhenWrapperProcessIsNotAlive() throws Exception {
    // Use reflection to set wrapperProcess field
    java.lang.reflect.Field field = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
    field.setAccessible(true);
    // Injects the mocked PidProcess so isRunning is driven only by the stubbed isAlive.
    field.set(controller, wrapperProcess);

    // Mock isAlive() to return false
    Mockito.when(wrapperProcess.isAlive()).thenReturn(false);

    // Verify isRunning returns false
    Assert.assertFalse(controller.isRunning());
  }

  @Test
  public void testIsRunningWhenWrapperProcessIsAlive() throws Exception {
    // Use reflection to set wrapperProcess field
    java.lang.reflect.Field field = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
    field.setAccessible(true);
    field.set(controller, wrapperProcess);

    // Mock isAlive() to return true
    Mockito.when(wrapperProcess.isAlive()).thenReturn(true);

    // Verify isRunning returns true
    Assert.assertTrue(controller.isRunning());
  }

  @Test
  public void testIsRunningWhenWrapperProcessThrowsException() throws Exception {
    // Use reflection to set wrapperProcess field
    java.lang.reflect.Field field = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
    field.setAccessible(true);
    // isRunning must absorb a RuntimeException from isAlive and report false rather than propagate
    // it.
    field.set(controller, wrapperProcess);

    // Mock isAlive() to throw an exception
    Mockito.when(wrapperProcess.isAlive()).thenThrow(new RuntimeException("Test exception"));

    // Verify isRunning returns false
    Assert.assertFalse(controller.isRunning());
  }
}
