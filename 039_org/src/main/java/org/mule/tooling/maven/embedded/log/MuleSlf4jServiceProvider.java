/*
 * Supplies SLF4J with MuleLoggerFactory's shared instance for loggers, a basic marker factory and
 * a no-op MDC adapter. Both helper objects are created once per provider and returned on every
 * call.
 */
package org.mule.tooling.maven.embedded.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.NOPMDCAdapter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * Binds SLF4J, as the embedded Maven logs through it, to MuleLoggerFactory (found through
 * META-INF/services).
 */
public class MuleSlf4jServiceProvider implements SLF4JServiceProvider {

  private final IMarkerFactory markerFactory = new BasicMarkerFactory();
  private final MDCAdapter mdcAdapter = new NOPMDCAdapter();

  @Override
  public ILoggerFactory getLoggerFactory() {
    return MuleLoggerFactory.instance();
  }

  @Override
  public IMarkerFactory getMarkerFactory() {
    return markerFactory;
  }

  @Override
  public MDCAdapter getMDCAdapter() {
    return mdcAdapter;
  }

  @Override
  public String getRequestedApiVersion() {
    return "2.0.99";
  }

  /**
   * Nothing to set up here: each factory is a field initializer or comes from
   * MuleLoggerFactory.instance().
   */
  @Override
  public void initialize() {
  }
}
