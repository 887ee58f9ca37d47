/*
 * Hands out one shared factory, created lazily by its holder class, that builds SLF4J loggers.
 */
package org.mule.tooling.mule.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.event.Level;

public class MuleLoggerFactory implements ILoggerFactory {

  private static class Singleton {

    private static final MuleLoggerFactory instance = new MuleLoggerFactory();
  }

  public static MuleLoggerFactory instance() {
    return Singleton.instance;
  }

  @Override
  public Logger getLogger(String s) {
    // Each call builds a new logger and ignores the name; the level property, default WARN, must
    // name a Level constant exactly, or valueOf throws.
    return new MuleLogger(Level.valueOf(System.getProperty("mule.logger.level", "WARN")));
  }
}
