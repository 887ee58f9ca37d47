/*
 * Exposes the configured maximum payload size used when converting sample data.
 */
package org.mule.tooling.api.service;

public interface Configuration {

  Long getSampleDataMaxPayloadSize();

}
