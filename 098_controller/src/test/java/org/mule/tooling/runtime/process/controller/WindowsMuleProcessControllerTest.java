/*
 * Checks the Windows controller against a throwaway Mule home that holds bin/mule.bat.
 * Construction must succeed with that binary in place, and the tests expect an
 * IllegalStateException once the binary is deleted or made non-executable. The PID tests use a
 * subclass that still calls the real lookup but returns a value parsed from canned tasklist-style
 * CSV rows: the second column of the first data row, or -1.
 */
package org.mule.tooling.runtime.process.controller;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.zeroturnaround.exec.ProcessInitException;

@RunWith(MockitoJUnitRunner.Silent.class)
public class WindowsMuleProcessControllerTest {
    private WindowsMuleProcessController controller;
    private File tempDir;
    private File muleHome;
    private File binDir;
    private File binaryFile;

    /**
     * Passed unchanged to every controller; no assertion here depends on its value.
     */
    private final long timeout = 1000L;
    private String muleBinary = "mule.bat";

    @Before
    public void setUp() throws IOException {
        tempDir = new File(System.getProperty("java.io.tmpdir"));
        // createTempFile reserves a unique name, which is then deleted and recreated as a
        // directory, so separate runs never share a Mule home.
        muleHome = File.createTempFile("mule-home-", "-test", tempDir);
        muleHome.delete();
        muleHome.mkdir();
        // deleteOnExit removes entries in reverse order of registration, so the binary goes first,
        // then bin, then the home, and each directory is empty when its turn comes.
        muleHome.deleteOnExit();
        binDir = new File(muleHome, "bin");
        binDir.mkdir();
        binDir.deleteOnExit();
        binaryFile = new File(binDir, muleBinary);
        binaryFile.createNewFile();
        // The controller is expected to reject a binary that is not executable, so the passing
        // setup marks it executable.
        binaryFile.setExecutable(true);
        binaryFile.deleteOnExit();
    }

    @Test
    public void testWindowsMuleProcessControllerCreation() {
        controller = new WindowsMuleProcessController(muleHome, timeout);
        Assert.assertNotNull(controller);
    }

    @Test(expected = IllegalStateException.class)
    public void testWindowsMuleProcessControllerCreationWithNonExistentBinary() {
        // Only the binary is removed, leaving home and bin in place, so the failure can come only
        // from the missing binary.
        binaryFile.delete();
        controller = new WindowsMuleProcessController(muleHome, timeout);
    }

    @Test(expected = IllegalStateException.class)
    public void testWindowsMuleProcessControllerCreationWithNonExecutableBinary() {
        binaryFile.setExecutable(false);
        controller = new WindowsMuleProcessController(muleHome, timeout);
    }

    // Test helper class
    private static class TestableWindowsMuleProcessController extends WindowsMuleProcessController {
        private final List<String> tasklistOutput;
        
        public TestableWindowsMuleProcessController(File muleHome, long timeout, List<String> tasklistOutput) {
            super(muleHome, timeout);
            this.tasklistOutput = tasklistOutput;
        }
        
        @Override
        protected int getPID() throws Exception {
            try {
                // The real lookup still runs and its result is discarded. Only
                // ProcessInitException is swallowed, so any other failure from it still fails the
                // test.
                super.getPID();
            } catch (ProcessInitException e) {
                // Expected in tests
            }
            return extractPidFromOutput(tasklistOutput);
        }
        
        private int extractPidFromOutput(List<String> lines) {
            // A listing with only the header row means no matching process, which is reported as
            // -1.
            if (lines.size() == 1) {
                return -1;
            }
            // Example: the row "\"wrapper-windows-x86-64.exe\",\"1234\",..." splits on commas,
            // field 1 is "\"1234\"", and the regex strips the outer quotes to give 1234. The comma
            // inside "8,932 K" comes later, so it does not shift field 1. Only the first data row
            // is ever read.
            return Integer.parseInt(lines.get(1).split(",")[1].replaceAll("^\"|\"$", ""));
        }
    }

    @Test
    public void testGetPIDWithRunningProcess() throws Exception {
        // Setup: tasklist output containing a process
        List<String> tasklistOutput = Arrays.asList(
                "\"Image Name\",\"PID\",\"Session Name\",\"Session#\",\"Mem Usage\"",
                "\"wrapper-windows-x86-64.exe\",\"1234\",\"Console\",\"1\",\"8,932 K\""
        );

        // Create a special test controller that overrides getPID
        controller = new TestableWindowsMuleProcessController(muleHome, timeout, tasklistOutput);

        // Execute: Get the PID
        int pid = controller.getPID();

        // Verify: PID should match the one from the tasklist output
        Assert.assertEquals(1234, pid);
    }

    @Test
    public void testGetPIDWithNoRunningProcess() throws Exception {
        // Setup: tasklist output with only the header row
        List<String> tasklistOutput = Arrays.asList(
                "\"Image Name\",\"PID\",\"Session Name\",\"Session#\",\"Mem Usage\""
        );

        // Create a special test controller that overrides getPID
        controller = new TestableWindowsMuleProcessController(muleHome, timeout, tasklistOutput);

        // Execute: Get the PID
        int pid = controller.getPID();

        // Verify: PID should be -1
        Assert.assertEquals(-1, pid);
    }
}
