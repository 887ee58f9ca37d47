// Stand-in for outside code: org.mule.metadata.api.model.ObjectType, with the members its callers use.
package org.mule.metadata.api.model;

import java.util.Collection;
import java.util.Optional;

public interface ObjectType extends MetadataType {

  Collection<ObjectFieldType> getFields();

  Optional<ObjectFieldType> getFieldByName(String name);
}
