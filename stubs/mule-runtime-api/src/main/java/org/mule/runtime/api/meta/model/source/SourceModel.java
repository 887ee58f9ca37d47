// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.meta.model.source;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.NotificationModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;

public interface SourceModel extends ComponentModel<SourceModel>, HasOutputModel {

  String getName();

  boolean hasResponse();

  boolean runsOnPrimaryNodeOnly();

  Optional<SourceCallbackModel> getSuccessCallback();

  Optional<SourceCallbackModel> getErrorCallback();

  Optional<SourceCallbackModel> getTerminateCallback();

  boolean requiresConnection();

  boolean isTransactional();

  boolean supportsStreaming();

  Set<NotificationModel> getNotificationModels();

  Optional<SampleDataProviderModel> getSampleDataProviderModel();
}
