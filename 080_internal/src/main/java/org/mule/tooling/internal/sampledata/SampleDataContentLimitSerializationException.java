package org.mule.tooling.internal.sampledata;

/**
 * Sample data exception for sending errors when the sample data limit size was exceeded.
 */
public class SampleDataContentLimitSerializationException extends SampleDataSerializationException {

  /**
   * Extends the general serialization exception, so handlers catching that type also receive
   * size-limit breaches.
   */
  public SampleDataContentLimitSerializationException(String message) {
    super(message);
  }
}
