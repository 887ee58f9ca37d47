package org.mule.tooling.client.api;

import java.util.Optional;

/** An error or warning DataSense reported, for a component when it names one. */
public interface ComponentDataSenseNotification {

  String getMessage();

  String getReason();

  Optional<IComponentPath> getComponentPath();

  boolean isError();

  boolean isWarning();
}
