// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.DefaultImplementingTypeModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import org.mule.metadata.api.model.MetadataType;

/** The type a parameter of an abstract type takes when no subtype is chosen. */
public interface DefaultImplementingTypeModel {

  MetadataType value();
}
