// Stand-in for outside code: org.mule.runtime.api.meta.model.OutputModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import org.mule.metadata.api.model.MetadataType;

/** The type of an output and whether it is only known at design time. */
public interface OutputModel extends EnrichableModel {

  String getDescription();

  MetadataType getType();

  boolean hasDynamicType();
}
