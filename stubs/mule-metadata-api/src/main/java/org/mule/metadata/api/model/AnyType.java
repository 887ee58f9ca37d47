// Stand-in for outside code: org.mule.metadata.api.model.AnyType, with the members its callers use.
package org.mule.metadata.api.model;

public interface AnyType extends MetadataType {
}
