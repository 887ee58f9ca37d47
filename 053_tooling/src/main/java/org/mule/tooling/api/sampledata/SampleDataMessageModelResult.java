package org.mule.tooling.api.sampledata;

import java.util.Optional;

import org.mule.tooling.event.model.MessageModel;

/**
 * Sample data of a component as a message model, or the failure that kept it from being resolved.
 */
public class SampleDataMessageModelResult {

  private MessageModel sampleData;
  private SampleDataMessageModelFailure failure;

  public SampleDataMessageModelResult(MessageModel sampleData) {
    this.sampleData = sampleData;
  }

  public SampleDataMessageModelResult(SampleDataMessageModelFailure failure) {
    this.failure = failure;
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public Optional<MessageModel> getSampleData() {
    return Optional.ofNullable(sampleData);
  }

  public Optional<SampleDataMessageModelFailure> getFailure() {
    return Optional.ofNullable(failure);
  }
}
