// Stand-in for outside code: org.mule.runtime.api.meta.model.SubTypesModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.io.Serializable;
import java.util.Set;

import org.mule.metadata.api.model.ObjectType;

/** A base type of an extension and the subtypes that may stand for it. */
public interface SubTypesModel extends Serializable {

  ObjectType getBaseType();

  Set<ObjectType> getSubTypes();
}
