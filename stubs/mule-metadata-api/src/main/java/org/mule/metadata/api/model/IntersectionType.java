// Stand-in for outside code: org.mule.metadata.api.model.IntersectionType, with the members its callers use.
package org.mule.metadata.api.model;

public interface IntersectionType extends MetadataType {
}
