/*
 * Supplies SLF4J with the Mule logger factory, a basic marker factory and an MDC adapter that does
 * nothing. Each call returns the same objects, and initialize has nothing to prepare.
 */
package org.mule.tooling.mule.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.NOPMDCAdapter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * Binds SLF4J to {@link MuleLoggerFactory}: SLF4J finds it through
 * META-INF/services/org.slf4j.spi.SLF4JServiceProvider.
 */
public class MuleServiceProvider implements SLF4JServiceProvider {

  private final IMarkerFactory markerFactory = new BasicMarkerFactory();
  /**
   * A no-op adapter, so values put into the MDC are dropped.
   */
  private final MDCAdapter mdcAdapter = new NOPMDCAdapter();

  @Override
  public ILoggerFactory getLoggerFactory() {
    // Returns the shared factory instance, the same one the logger factory test compares against.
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
    // The SLF4J API version this provider declares it was built for.
    return "2.0.99";
  }

  @Override
  public void initialize() {
  }
}
