// Stand-in for outside code: org.mule.datasense.api.DataSenseComponentInfo, with the members its callers use.
package org.mule.datasense.api;

import java.util.List;
import java.util.Optional;

import org.mule.datasense.api.notifications.DataSenseNotification;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/** DataSense of one component: its operation's or source's model with the types resolved, and what was reported. */
public class DataSenseComponentInfo {

  private OperationModel operationModel;
  private SourceModel sourceModel;
  private List<String> messages;
  private List<DataSenseNotification> dataSenseNotifications;

  private DataSenseComponentInfo() {}

  public static Builder builder() {
    return new Builder();
  }

  public Optional<OperationModel> getOperationModel() {
    return Optional.ofNullable(operationModel);
  }

  public Optional<SourceModel> getSourceModel() {
    return Optional.ofNullable(sourceModel);
  }

  public List<String> getMessages() {
    return messages;
  }

  public List<DataSenseNotification> getDataSenseNotifications() {
    return dataSenseNotifications;
  }

  public static class Builder {

    private final DataSenseComponentInfo info = new DataSenseComponentInfo();

    public Builder withOperationModel(OperationModel operationModel) {
      info.operationModel = operationModel;
      return this;
    }

    public Builder withSourceModel(SourceModel sourceModel) {
      info.sourceModel = sourceModel;
      return this;
    }

    public Builder withMessages(List<String> messages) {
      info.messages = messages;
      return this;
    }

    public Builder withDataSenseNotifications(List<DataSenseNotification> dataSenseNotifications) {
      info.dataSenseNotifications = dataSenseNotifications;
      return this;
    }

    public DataSenseComponentInfo build() {
      return info;
    }
  }
}
