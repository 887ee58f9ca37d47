package org.mule.tooling.client.api;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/** The parameter types DataSense resolved for a component. */
public interface ComponentDataSenseResult {

  boolean isAllowRetyping();

  List<String> getMessages();

  List<ComponentDataSenseNotification> getNotifcations();

  Map<String, MetadataType> getMetadataTypes();
}
