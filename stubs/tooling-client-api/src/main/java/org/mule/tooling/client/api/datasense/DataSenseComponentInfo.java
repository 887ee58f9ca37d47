// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseComponentInfo, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

/** DataSense of one component: its operation's or source's model with the types resolved, and what was reported. */
public class DataSenseComponentInfo implements Serializable {

  private final OperationModel operationModel;
  private final SourceModel sourceModel;
  private final List<String> messages;
  private final List<DataSenseNotification> dataSenseNotifications;

  public DataSenseComponentInfo(OperationModel operationModel, SourceModel sourceModel, List<String> messages,
                                List<DataSenseNotification> dataSenseNotifications) {
    this.operationModel = operationModel;
    this.sourceModel = sourceModel;
    this.messages = messages;
    this.dataSenseNotifications = dataSenseNotifications;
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
}
