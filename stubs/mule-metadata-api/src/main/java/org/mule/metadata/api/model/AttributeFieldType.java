// Stand-in for outside code: org.mule.metadata.api.model.AttributeFieldType, with the members its callers use.
package org.mule.metadata.api.model;

/** An attribute of an XML object field: its key, its value type and whether it is required. */
public interface AttributeFieldType extends MetadataType {

  AttributeKeyType getKey();

  MetadataType getValue();

  boolean isRequired();
}
