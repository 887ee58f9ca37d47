// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.field.property;

/** A property of a field (its label, whether it is required...). */
public interface MetaDataFieldProperty {
}
