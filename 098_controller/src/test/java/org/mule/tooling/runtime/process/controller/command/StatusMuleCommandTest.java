/*
 * Checks that the status command runs the executor built for "status" and keeps its exit value and
 * output. Both getters must throw IllegalStateException when read before any run. The executor is
 * a mock supplied by spying on the command, so no Mule binary is launched.
 */
package org.mule.tooling.runtime.process.controller.command;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessOutput;
import org.zeroturnaround.exec.ProcessResult;

public class StatusMuleCommandTest {

  private StatusMuleCommand statusMuleCommand;
  private ProcessExecutor processExecutor;
  private ProcessResult processResult;
  private ProcessOutput processOutput;

  @Before
  public void setUp() {
    MuleServiceWrapper muleServiceWrapper = Mockito.mock(MuleServiceWrapper.class);
    statusMuleCommand = new StatusMuleCommand(muleServiceWrapper);
    
    processExecutor = Mockito.mock(ProcessExecutor.class);
    processResult = Mockito.mock(ProcessResult.class);
    processOutput = Mockito.mock(ProcessOutput.class);
  }

  @Test
  public void testDoExecute() throws Exception {
    // Set up the mocks
    Mockito.when(processExecutor.execute()).thenReturn(processResult);
    Mockito.when(processResult.getExitValue()).thenReturn(0);
    Mockito.when(processResult.getOutput()).thenReturn(processOutput);
    
    // Create a spy to intercept the createMuleProcessExecutor method
    StatusMuleCommand commandSpy = Mockito.spy(statusMuleCommand);
    // doReturn on the spy avoids calling the real factory while stubbing. It matches only the
    // argument "status"; any other argument would reach the real method with an unstubbed wrapper.
    Mockito.doReturn(processExecutor).when(commandSpy).createMuleProcessExecutor("status");
    
    // Call doExecute
    commandSpy.doExecute();
    
    // Verify
    Assert.assertEquals(0, commandSpy.getExitValue());
    // A mock's equals is identity, so this checks that the exact object returned by the result is
    // stored.
    Assert.assertEquals(processOutput, commandSpy.getProcessOutput());
  }

  @Test(expected = IllegalStateException.class)
  public void testGetExitValueWithoutExecution() {
    statusMuleCommand.getExitValue();
  }

  @Test(expected = IllegalStateException.class)
  public void testGetProcessOutputWithoutExecution() {
    statusMuleCommand.getProcessOutput();
  }
}
