package org.mule.tooling.client.metadata;

import java.util.List;

import org.mule.tooling.model.messageflow.ComponentId;

/** Knows the components whose metadata was resolved again. */
public interface ComponentTracker {

  List<ComponentId> getComponents();
}
