/*
 * Exercises the shared command base through an anonymous subclass whose doExecute does nothing.
 * Construction needs a non-null service wrapper. Each createMuleProcessExecutor overload must read
 * the binary command, the invocation timeout and the Mule home from the wrapper exactly once.
 * execute must delegate to doExecute and wrap a checked failure in MuleProcessException.
 * checkState must throw IllegalStateException only when its condition is false.
 */
package org.mule.tooling.runtime.process.controller.command;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;
import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;
import org.zeroturnaround.exec.ProcessExecutor;

public class AbstractMuleCommandTest {

  private MuleServiceWrapper muleServiceWrapper;
  private AbstractMuleCommand muleCommand;

  @Before
  public void setUp() {
    // A plain mock returns null or zero for getters that are not stubbed, so the executor tests
    // stub all three values before building.
    muleServiceWrapper = Mockito.mock(MuleServiceWrapper.class);
    muleCommand = new AbstractMuleCommand(muleServiceWrapper) {
      @Override
      protected void doExecute() throws Exception {
        // No implementation needed for the test
      }
    };
  }

  @Test
  public void testConstructor() {
    Assert.assertNotNull(muleCommand.getMuleServiceWrapper());
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullMuleServiceWrapper() {
    // doExecute is never called, so the expected NullPointerException must come from the
    // constructor itself.
    new AbstractMuleCommand(null) {
      @Override
      protected void doExecute() throws Exception {
        // No implementation needed for the test
      }
    };
  }

  @Test
  public void testCreateMuleProcessExecutorWithSingleCommand() {
    Mockito.when(muleServiceWrapper.getMuleBinaryCommand()).thenReturn("mule");
    Mockito.when(muleServiceWrapper.getProcessInvocationTimeout()).thenReturn(60000L);
    // The path need not exist; the tests only build the executor and never run it.
    Mockito.when(muleServiceWrapper.getMuleHome()).thenReturn(new File("/path/to/mule"));

    ProcessExecutor executor = muleCommand.createMuleProcessExecutor("status");

    Assert.assertNotNull(executor);
    // verify with no count means exactly once, so reading any of these getters twice would fail
    // the test.
    Mockito.verify(muleServiceWrapper).getMuleBinaryCommand();
    Mockito.verify(muleServiceWrapper).getProcessInvocationTimeout();
    Mockito.verify(muleServiceWrapper).getMuleHome();
  }

  @Test
  public void testCreateMuleProcessExecutorWithCommandAndArgs() {
    Mockito.when(muleServiceWrapper.getMuleBinaryCommand()).thenReturn("mule");
    Mockito.when(muleServiceWrapper.getProcessInvocationTimeout()).thenReturn(60000L);
    Mockito.when(muleServiceWrapper.getMuleHome()).thenReturn(new File("/path/to/mule"));

    String[] args = {"arg1", "arg2"};
    // Extra arguments go through the varargs overload. The assertions match the single-command
    // case, so where the arguments end up is not checked.
    ProcessExecutor executor = muleCommand.createMuleProcessExecutor("status", args);

    Assert.assertNotNull(executor);
    Mockito.verify(muleServiceWrapper).getMuleBinaryCommand();
    Mockito.verify(muleServiceWrapper).getProcessInvocationTimeout();
    Mockito.verify(muleServiceWrapper).getMuleHome();
  }

  @Test
  public void testCreateMuleProcessExecutorWithCommandList() {
    Mockito.when(muleServiceWrapper.getMuleBinaryCommand()).thenReturn("mule");
    Mockito.when(muleServiceWrapper.getProcessInvocationTimeout()).thenReturn(60000L);
    Mockito.when(muleServiceWrapper.getMuleHome()).thenReturn(new File("/path/to/mule"));

    List<String> commands = Collections.singletonList("status");
    ProcessExecutor executor = muleCommand.createMuleProcessExecutor(commands);

    Assert.assertNotNull(executor);
    Mockito.verify(muleServiceWrapper).getMuleBinaryCommand();
    Mockito.verify(muleServiceWrapper).getProcessInvocationTimeout();
    Mockito.verify(muleServiceWrapper).getMuleHome();
  }

  @Test
  public void testExecute() throws Exception {
    // The spy is a copy of the anonymous instance; execute on the spy dispatches doExecute to the
    // spy, which is what lets verify see the call.
    AbstractMuleCommand commandSpy = Mockito.spy(muleCommand);
    commandSpy.execute();
    Mockito.verify(commandSpy).doExecute();
  }

  @Test(expected = MuleProcessException.class)
  public void testExecuteWithException() throws Exception {
    AbstractMuleCommand commandSpy = Mockito.spy(muleCommand);
    // The doThrow-when form stubs without running the real doExecute. A checked Exception shows
    // that execute wraps it in MuleProcessException instead of passing it through.
    Mockito.doThrow(new Exception("Test Exception")).when(commandSpy).doExecute();
    commandSpy.execute();
  }

  @Test
  public void testCheckState() {
    // Method doesn't throw an exception when state is true
    AbstractMuleCommand.checkState(true, "Should not throw");
  }

  @Test(expected = IllegalStateException.class)
  public void testCheckStateWithException() {
    // Method throws an exception when state is false
    AbstractMuleCommand.checkState(false, "Should throw");
  }
}
