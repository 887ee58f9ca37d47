// Stand-in for outside code: why a sample data resolution failed.
package org.mule.runtime.api.sampledata;

public interface SampleDataFailure {

  String getMessage();

  String getReason();

  String getFailureCode();
}
