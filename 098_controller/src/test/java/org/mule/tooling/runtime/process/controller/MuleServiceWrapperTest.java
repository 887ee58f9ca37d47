/*
 * Checks that MuleServiceWrapper keeps the given home and timeout and builds its binary path as
 * home, bin, then command. Before each test a directory named validMuleHome is created and one
 * named invalidMuleHome is removed, both relative to the working directory. A null home is
 * expected to raise NullPointerException and a missing home IllegalStateException.
 */
package org.mule.tooling.runtime.process.controller;

import java.io.File;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MuleServiceWrapperTest {

  private File validMuleHome;
  private File invalidMuleHome;
  private long timeout;
  private String muleBinaryCommand;

  @Before
  public void setUp() {
    // Create a directory for valid Mule Home
    validMuleHome = new File("validMuleHome");
    // No bin/mule file is created here, so the tests expect construction to succeed on the
    // directory's existence alone.
    validMuleHome.mkdirs();

    // Define an invalid Mule Home (non-existent directory)
    invalidMuleHome = new File("invalidMuleHome");
    if (invalidMuleHome.exists()) {
      invalidMuleHome.delete();
    }

    timeout = 1000L;
    muleBinaryCommand = "mule";
  }

  @Test
  public void testConstructorWithValidMuleHome() {
    MuleServiceWrapper wrapper = new MuleServiceWrapper(validMuleHome, timeout, muleBinaryCommand);

    Assert.assertEquals(validMuleHome, wrapper.getMuleHome());
    // The getter returns a boxed value; longValue unboxes it so that assertEquals compares two
    // longs.
    Assert.assertEquals(timeout, wrapper.getProcessInvocationTimeout().longValue());
    // With this relative home the expected string is validMuleHome/bin/mule on Unix, since
    // File.toString keeps the path relative.
    Assert.assertEquals(validMuleHome + File.separator + "bin" + File.separator + muleBinaryCommand,
        wrapper.getMuleBinaryCommand());
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullMuleHome() {
    new MuleServiceWrapper(null, timeout, muleBinaryCommand);
  }

  @Test(expected = IllegalStateException.class)
  public void testConstructorWithInvalidMuleHome() {
    new MuleServiceWrapper(invalidMuleHome, timeout, muleBinaryCommand);
  }

  @Test
  public void testGetMuleBinaryCommand() {
    MuleServiceWrapper wrapper = new MuleServiceWrapper(validMuleHome, timeout, muleBinaryCommand);

    Assert.assertEquals(validMuleHome + File.separator + "bin" + File.separator + muleBinaryCommand,
        wrapper.getMuleBinaryCommand());
  }

  @Test
  public void testGetProcessInvocationTimeout() {
    MuleServiceWrapper wrapper = new MuleServiceWrapper(validMuleHome, timeout, muleBinaryCommand);

    Assert.assertEquals(timeout, wrapper.getProcessInvocationTimeout().longValue());
  }

  @Test
  public void testGetMuleHome() {
    MuleServiceWrapper wrapper = new MuleServiceWrapper(validMuleHome, timeout, muleBinaryCommand);

    Assert.assertEquals(validMuleHome, wrapper.getMuleHome());
  }
}
