// Stand-in for outside code: org.mule.tooling.client.api.extension.model.SubTypesModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

/** A base type of an extension and the subtypes it declares for it. */
public class SubTypesModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final MetadataType baseType;
  private final Set<ObjectType> subTypes;

  public SubTypesModel(MetadataType baseType, Set<ObjectType> subTypes) {
    this.baseType = baseType;
    this.subTypes = subTypes;
  }

  public MetadataType getBaseType() {
    return baseType;
  }

  public Set<ObjectType> getSubTypes() {
    return subTypes;
  }
}
