// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/** What a message holds: its payload and, per scope, its properties. */
public interface MetaData {

  MetaDataModel getPayload();

  MetaDataProperties getProperties(MetaDataPropertyScope scope);

  /** Adds a property of the given name and model to a scope, replacing one of the same name. */
  void addProperty(MetaDataPropertyScope scope, String name, MetaDataModel model, MetaDataFieldProperty... properties);

  void removeProperty(MetaDataPropertyScope scope, String name);
}
