// Stand-in for outside code: result of a sample data resolution.
package org.mule.runtime.api.sampledata;

import java.util.Optional;

import org.mule.runtime.api.message.Message;

public interface SampleDataResult {

  boolean isSuccess();

  Optional<Message> getSampleData();

  Optional<SampleDataFailure> getFailure();
}
