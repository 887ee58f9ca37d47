// Stand-in for outside code: org.mule.metadata.api.model.ObjectType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.Collection;
import java.util.Optional;

public interface ObjectType extends MetadataType {

  Collection<ObjectFieldType> getFields();

  Optional<ObjectFieldType> getFieldByName(String name);

  /** Whether the object takes fields besides its declared ones. */
  boolean isOpen();

  /** The type of the extra fields of an open object, when restricted. */
  Optional<MetadataType> getOpenRestriction();

  /** Whether the order of the fields matters; a type built without saying is unordered. */
  default boolean isOrdered() {
    return false;
  }
}
