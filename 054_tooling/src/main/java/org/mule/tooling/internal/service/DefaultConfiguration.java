package org.mule.tooling.internal.service;

import org.mule.tooling.api.service.Configuration;

/**
 * Settings of the tooling agent plug-in. Sample data larger than the maximum payload size (1 MB) is not sent.
 */
public class DefaultConfiguration extends AbstractConfigurableService implements Configuration {

  private Long sampleDataMaxPayloadSize = 1048576L;

  @Override
  public Long getSampleDataMaxPayloadSize() {
    return sampleDataMaxPayloadSize;
  }
}
