package org.mule.tooling.client.api;

import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.event.model.EventModel;

/** A DataWeave script to run, with its sample event and the types of its bindings. */
public interface DataWeaveExecutionRequest {

  boolean isValid();

  Optional<MetadataEvent> getEventType();

  Map<String, MetadataType> getGlobalBindings();

  Map<String, MetadataType> getFunctionBindings();

  String getScript();

  EventModel getEventModel();
}
