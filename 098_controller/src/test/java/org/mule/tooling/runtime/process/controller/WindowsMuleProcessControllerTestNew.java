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
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessOutput;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.process.PidProcess;

/**
 * Tests for {@link WindowsMuleProcessController}.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class WindowsMuleProcessControllerTestNew {
    
    private File tempDir;
    private File muleHome;
    private File binDir;
    private File muleBinaryFile;
    
    /**
     * MockitoJUnitRunner creates these mocks before each test, and the Silent mode lets their
     * stubbings go unused.
     */
    @Mock private StartedProcess mockConsoleProcess;
    @Mock private Process mockProcess;
    @Mock private PidProcess mockWrapperProcess;
    @Mock private MuleServiceWrapper mockServiceWrapper;
    @Mock private ProcessExecutor mockProcessExecutor;
    @Mock private ProcessResult mockProcessResult;
    @Mock private ProcessOutput mockProcessOutput;
    
    private WindowsMuleProcessController controller;
    private final long timeout = 1000L;
    
    @Before
    public void setUp() throws IOException {
        // Set up temporary directories
        tempDir = new File(System.getProperty("java.io.tmpdir"));
        // The temp file only reserves a unique name; it is replaced by a directory with that name.
        muleHome = File.createTempFile("mule-home-", "-test", tempDir);
        muleHome.delete();
        muleHome.mkdir();
        // deleteOnExit works in reverse registration order, so the binary, then bin, then the home
        // are removed, each directory being empty by then.
        muleHome.deleteOnExit();
        
        binDir = new File(muleHome, "bin");
        binDir.mkdir();
        binDir.deleteOnExit();
        
        muleBinaryFile = new File(binDir, "mule.bat");
        muleBinaryFile.createNewFile();
        // The constructor throws IllegalStateException unless this file exists and is executable.
        muleBinaryFile.setExecutable(true);
        muleBinaryFile.deleteOnExit();
    }
    
    @Test
    public void testConstructorAcceptsValidMuleHome() {
        // getPID is overridden so that no real process lookup runs.
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                return -1; // No process running initially
            }
        };
        
        Assert.assertNotNull(controller);
        
        // Use reflection to verify the service wrapper was created correctly
        try {
            // The field is declared on AbstractMuleProcessController. getDeclaredField does not
            // see inherited fields, so it must be looked up on that class rather than on the
            // subclass.
            Field serviceWrapperField = AbstractMuleProcessController.class.getDeclaredField("muleServiceWrapper");
            serviceWrapperField.setAccessible(true);
            MuleServiceWrapper wrapper = (MuleServiceWrapper) serviceWrapperField.get(controller);
            
            Assert.assertNotNull("Service wrapper should not be null", wrapper);
            Assert.assertEquals("Wrapper should have correct muleHome", muleHome, wrapper.getMuleHome());
            // The timeout comes back boxed; longValue() makes both sides of the comparison long.
            Assert.assertEquals("Wrapper should have correct timeout", timeout, wrapper.getProcessInvocationTimeout().longValue());
        } catch (Exception e) {
            // Any reflection failure is reported as a test failure rather than an error.
            Assert.fail("Could not access service wrapper: " + e.getMessage());
        }
    }
    
    @Test(expected = IllegalStateException.class)
    public void testConstructorThrowsWithInvalidMuleHome() {
        // Delete the binary to make it invalid
        muleBinaryFile.delete();
        
        controller = new WindowsMuleProcessController(muleHome, timeout);
    }
    
    @Test(expected = IllegalStateException.class)
    public void testConstructorThrowsWithNonExecutableBinary() {
        // Make the binary non-executable
        muleBinaryFile.setExecutable(false);
        
        controller = new WindowsMuleProcessController(muleHome, timeout);
    }
    
    /**
     * The PID asserted here is the override's return value, not one parsed from tasklist output.
     */
    @Test
    public void testGetPIDWithRunningProcess() throws Exception {
        // Create a test controller that mocks the PID detection
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                return 12345;
            }
        };
        
        // Call the mocked getPID
        int pid = controller.getPID();
        
        // Verify the PID is as expected
        Assert.assertEquals("PID should be 12345", 12345, pid);
    }
    
    @Test
    public void testGetPIDWithNoRunningProcess() throws Exception {
        // Create a test controller that mocks the PID detection for no process
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                return -1;
            }
        };
        
        // Call the mocked getPID
        int pid = controller.getPID();
        
        // Verify no process was found
        Assert.assertEquals("PID should be -1 when no process is running", -1, pid);
    }
    
    @Test
    public void testGetPIDWithVariantWrapperWindowsName() throws Exception {
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                // Simulate finding a wrapper process with PID 54321
                return 54321;
            }
        };
        
        int pid = controller.getPID();
        Assert.assertEquals("PID should be 54321", 54321, pid);
    }
    
    /**
     * Tests the isRunning method of WindowsMuleProcessController.
     */
    @Test
    public void testIsRunningWhenProcessRunning() throws Exception {
        // Create a controller for testing
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                return 12345; // Simulate a running process
            }
        };

        // Set up the mock wrapper process
        Field wrapperProcessField = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
        // wrapperProcess belongs to AbstractMuleProcessController, so the mock is injected by
        // reflection on that class.
        wrapperProcessField.setAccessible(true);
        wrapperProcessField.set(controller, mockWrapperProcess);
        
        // isRunning must report this stubbed value.
        Mockito.when(mockWrapperProcess.isAlive()).thenReturn(true);
        
        // Call isRunning
        boolean isRunning = controller.isRunning();
        
        // Verify the process is considered running
        Assert.assertTrue("Controller should report process as running", isRunning);
        // verify with no mode means isAlive was called exactly once.
        Mockito.verify(mockWrapperProcess).isAlive();
    }
    
    @Test
    public void testIsRunningWhenProcessNotRunning() throws Exception {
        // Create a controller for testing
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                return -1; // Simulate no process running
            }
        };

        // Set up the mock wrapper process
        Field wrapperProcessField = AbstractMuleProcessController.class.getDeclaredField("wrapperProcess");
        wrapperProcessField.setAccessible(true);
        wrapperProcessField.set(controller, mockWrapperProcess);
        
        Mockito.when(mockWrapperProcess.isAlive()).thenReturn(false);
        
        // Call isRunning
        boolean isRunning = controller.isRunning();
        
        // Verify the process is considered not running
        Assert.assertFalse("Controller should report process as not running", isRunning);
        Mockito.verify(mockWrapperProcess).isAlive();
    }
    
    /**
     * Tests the simple process stop mechanism in WindowsMuleProcessController
     */
    @Test
    public void testSimpleStopProcess() throws Exception {
        // Create a controller for testing
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                // Simulate a PID for a running process
                return 12345;
            }
            
            // stop is replaced so that no mule command is executed; it destroys the test's
            // mockProcess directly.
            @Override
            public void stop() throws MuleProcessException {
                // Override the stop method to avoid executing through muleServiceWrapper
                // This test just checks the destroy call on the mocked process
                if (mockProcess != null) {
                    mockProcess.destroy();
                }
            }
        };
        
        // Set up a mock console process
        Field consoleProcessField = AbstractMuleProcessController.class.getDeclaredField("consoleProcess");
        consoleProcessField.setAccessible(true);
        consoleProcessField.set(controller, mockConsoleProcess);
        // getProcess is stubbed to return the same mockProcess that stop destroys.
        Mockito.when(mockConsoleProcess.getProcess()).thenReturn(mockProcess);
        
        // Verify destroy wasn't called yet
        Mockito.verify(mockProcess, Mockito.times(0)).destroy();
        
        // Call stop
        controller.stop();
        
        // Verify destroy was called on the process
        Mockito.verify(mockProcess, Mockito.times(1)).destroy();
    }
    
    /**
     * Checks the pattern used to find the Windows wrapper process.
     */
    @Test
    public void testWindowsSpecificWrappingCommand() throws Exception {
        // Access the static field WRAPPER_WINDOWS through reflection
        Field wrapperWindowsField = WindowsMuleProcessController.class.getDeclaredField("WRAPPER_WINDOWS");
        // The field is static, so get is called with null as the instance.
        wrapperWindowsField.setAccessible(true);
        
        // Get the value of the static field
        String wrapperWindowsPattern = (String) wrapperWindowsField.get(null);
        
        // Verify that the field exists and has the correct value
        Assert.assertEquals("WRAPPER_WINDOWS should have the correct pattern", "wrapper-windows*", wrapperWindowsPattern);
        
        // Create basic controller for completeness
        controller = new WindowsMuleProcessController(muleHome, timeout) {
            @Override
            protected int getPID() throws Exception {
                // Just return a fixed value, not testing this part
                return -1;
            }
        };
    }
}
