// Stand-in for outside code: org.mule.metadata.api.model.AttributeFieldType, with the members its callers use.
package org.mule.metadata.api.model;

public interface AttributeFieldType extends MetadataType {
}
