/*
 * Unchecked exception for sample data serialization failures, built from either a wrapped cause or
 * a message.
 */
package org.mule.tooling.internal.sampledata;

/**
 * Sample data exception for serialization errors.
 */
public class SampleDataSerializationException extends RuntimeException {

  public SampleDataSerializationException(Exception exception) {
    super(exception);
  }

  public SampleDataSerializationException(String message) {
    super(message);
  }
}
