// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.meta.model.operation;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.NotificationModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;

public interface OperationModel extends ComponentModel<OperationModel>, HasOutputModel {

  String getName();

  boolean isBlocking();

  ExecutionType getExecutionType();

  boolean requiresConnection();

  boolean isTransactional();

  boolean supportsStreaming();

  Set<NotificationModel> getNotificationModels();

  Optional<SampleDataProviderModel> getSampleDataProviderModel();
}
