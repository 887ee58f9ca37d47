package org.mule.tooling.runtime.process.controller.command;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.tooling.runtime.process.controller.MuleServiceWrapper;

public class ConsoleMuleCommandTest {

  /**
   * Constructing the command starts nothing, so getProcess returns null.
   */
  @Test
  public void testConstructorAndGetProcess() {
    // Create mocks for dependencies
    MuleServiceWrapper muleServiceWrapper = Mockito.mock(MuleServiceWrapper.class);
    
    // Create a ConsoleMuleCommand with mocked dependencies
    ConsoleMuleCommand command = new ConsoleMuleCommand(muleServiceWrapper, new String[]{"-M-Dmule.agent.enabled=false"});
    
    // Process should be null before execute is called
    Assert.assertNull(command.getProcess());
  }
}
