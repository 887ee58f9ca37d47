// Stand-in for outside code: org.mule.metadata.api.model.SimpleType, with the members its callers use.
package org.mule.metadata.api.model;

public interface SimpleType extends MetadataType {
}
