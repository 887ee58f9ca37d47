// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseElementInfo, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.component.location.Location;

/** DataSense of one element of a flow: the event types it expects, receives and gives, and what was reported. */
public class DataSenseElementInfo implements Serializable {

  private Location location;
  private MetadataType expected;
  private MetadataType expectedInput;
  private MetadataType expectedOutput;
  private MetadataType actualInput;
  private MetadataType actualOutput;
  private MetadataType input;
  private MetadataType output;
  private MetadataType incoming;
  private MetadataType result;
  private List<String> messages;

  private DataSenseElementInfo() {}

  public static Builder newBuilder() {
    return new Builder();
  }

  public Location getLocation() {
    return location;
  }

  public Optional<MetadataType> getExpected() {
    return Optional.ofNullable(expected);
  }

  public Optional<MetadataType> getExpectedInput() {
    return Optional.ofNullable(expectedInput);
  }

  public Optional<MetadataType> getInput() {
    return Optional.ofNullable(input);
  }

  public Optional<MetadataType> getOutput() {
    return Optional.ofNullable(output);
  }

  public Optional<MetadataType> getIncoming() {
    return Optional.ofNullable(incoming);
  }

  public Optional<MetadataType> getResult() {
    return Optional.ofNullable(result);
  }

  public static class Builder {

    private final DataSenseElementInfo info = new DataSenseElementInfo();

    public Builder withLocation(Location location) {
      info.location = location;
      return this;
    }

    public Builder withExpected(MetadataType expected) {
      info.expected = expected;
      return this;
    }

    public Builder withExpectedInput(MetadataType expectedInput) {
      info.expectedInput = expectedInput;
      return this;
    }

    public Builder withExpectedOutput(MetadataType expectedOutput) {
      info.expectedOutput = expectedOutput;
      return this;
    }

    public Builder withActualInput(MetadataType actualInput) {
      info.actualInput = actualInput;
      return this;
    }

    public Builder withActualOutput(MetadataType actualOutput) {
      info.actualOutput = actualOutput;
      return this;
    }

    public Builder withInput(MetadataType input) {
      info.input = input;
      return this;
    }

    public Builder withOutput(MetadataType output) {
      info.output = output;
      return this;
    }

    public Builder withIncoming(MetadataType incoming) {
      info.incoming = incoming;
      return this;
    }

    public Builder withResult(MetadataType result) {
      info.result = result;
      return this;
    }

    public Builder withMessages(List<String> messages) {
      info.messages = messages;
      return this;
    }

    public DataSenseElementInfo build() {
      return info;
    }
  }
}
