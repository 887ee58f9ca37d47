// Stand-in for outside code: org.mule.metadata.api.model.NullType, with the members its callers use.
package org.mule.metadata.api.model;

public interface NullType extends MetadataType {
}
