/*
 * Each getLogger call returns a new MuleLogger with debug off and warn and error on, ignoring the
 * name; instance() returns one shared factory built on first use.
 */
package org.mule.tooling.maven.embedded.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class MuleLoggerFactory implements ILoggerFactory {
  @Override
  public Logger getLogger(String name) {
    return new MuleLogger(false, true, true);
  }

  private static class Singleton {
    private static final MuleLoggerFactory instance = new MuleLoggerFactory();
  }

  public static MuleLoggerFactory instance() {
    return Singleton.instance;
  }
}
