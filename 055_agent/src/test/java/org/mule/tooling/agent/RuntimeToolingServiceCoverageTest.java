package org.mule.tooling.agent;

import org.junit.Assert;
import org.junit.Test;

public class RuntimeToolingServiceCoverageTest {

  @Test
  public void testInterfaceMethodsForCodeCoverage() {
    // This test ensures that the interface class is loaded and
    // can be considered by code coverage tools, even though
    // interfaces themselves don't have executable code.
    Class<?> runtimeToolingServiceClass = RuntimeToolingService.class;

    // The fully qualified name is checked as a string, so moving or renaming the interface fails
    // this test.
    Assert.assertEquals("org.mule.tooling.agent.RuntimeToolingService", runtimeToolingServiceClass.getName());
    Assert.assertTrue(runtimeToolingServiceClass.isInterface());
  }
}
