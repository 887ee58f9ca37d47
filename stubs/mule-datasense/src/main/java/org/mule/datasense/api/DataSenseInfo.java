// Stand-in for outside code: org.mule.datasense.api.DataSenseInfo, with the members its callers use.
package org.mule.datasense.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.datasense.api.notifications.DataSenseNotification;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/** DataSense of a scope of an application: the types of its elements by location, the bindings of its expressions, and what was reported. */
public class DataSenseInfo {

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
  private OperationModel operationModel;
  private SourceModel sourceModel;
  private Map<Location, DataSenseElementInfo> componentInfoByComponentPath;
  private List<DataSenseNotification> dataSenseNotifications;
  private Map<String, MetadataType> globalBindings;
  private Map<String, MetadataType> functionBindings;

  private DataSenseInfo() {}

  public static Builder builder() {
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

  public Optional<MetadataType> getExpectedOutput() {
    return Optional.ofNullable(expectedOutput);
  }

  public Optional<MetadataType> getActualInput() {
    return Optional.ofNullable(actualInput);
  }

  public Optional<MetadataType> getActualOutput() {
    return Optional.ofNullable(actualOutput);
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

  public List<String> getMessages() {
    return messages;
  }

  public Optional<OperationModel> getOperationModel() {
    return Optional.ofNullable(operationModel);
  }

  public Optional<SourceModel> getSourceModel() {
    return Optional.ofNullable(sourceModel);
  }

  public Optional<Map<Location, DataSenseElementInfo>> getComponentInfoByComponentPath() {
    return Optional.ofNullable(componentInfoByComponentPath);
  }

  public List<DataSenseNotification> getDataSenseNotifications() {
    return dataSenseNotifications;
  }

  public Map<String, MetadataType> getGlobalBindings() {
    return globalBindings;
  }

  public Map<String, MetadataType> getFunctionBindings() {
    return functionBindings;
  }

  public static class Builder {

    private final DataSenseInfo info = new DataSenseInfo();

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

    public Builder withOperationModel(OperationModel operationModel) {
      info.operationModel = operationModel;
      return this;
    }

    public Builder withSourceModel(SourceModel sourceModel) {
      info.sourceModel = sourceModel;
      return this;
    }

    public Builder withComponentInfoByComponentPath(Map<Location, DataSenseElementInfo> componentInfoByComponentPath) {
      info.componentInfoByComponentPath = componentInfoByComponentPath;
      return this;
    }

    public Builder withDataSenseNotifications(List<DataSenseNotification> dataSenseNotifications) {
      info.dataSenseNotifications = dataSenseNotifications;
      return this;
    }

    public Builder withGlobalBindings(Map<String, MetadataType> globalBindings) {
      info.globalBindings = globalBindings;
      return this;
    }

    public Builder withFunctionBindings(Map<String, MetadataType> functionBindings) {
      info.functionBindings = functionBindings;
      return this;
    }

    public DataSenseInfo build() {
      return info;
    }
  }
}
