// Stand-in for outside code: org.mule.metadata.api.model.AttributeKeyType, with the members its callers use.
package org.mule.metadata.api.model;

public interface AttributeKeyType extends MetadataType {
}
