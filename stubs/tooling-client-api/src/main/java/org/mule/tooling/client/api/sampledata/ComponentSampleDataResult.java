// Stand-in for outside code: org.mule.tooling.client.api.sampledata.ComponentSampleDataResult, with the members its callers use.
package org.mule.tooling.client.api.sampledata;

import java.io.Serializable;
import java.util.Optional;

import org.mule.tooling.event.model.MessageModel;

/** The sample data of a component (a message), or why it could not be had. */
public class ComponentSampleDataResult implements Serializable {

  private final MessageModel sampleData;
  private final ComponentSampleDataFailure failure;

  public ComponentSampleDataResult(MessageModel sampleData) {
    this.sampleData = sampleData;
    this.failure = null;
  }

  public ComponentSampleDataResult(ComponentSampleDataFailure failure) {
    this.sampleData = null;
    this.failure = failure;
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public Optional<MessageModel> getSampleData() {
    return Optional.ofNullable(sampleData);
  }

  public Optional<ComponentSampleDataFailure> getFailure() {
    return Optional.ofNullable(failure);
  }
}
