// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A property attached to a metadata model (a label, an example...). */
public interface MetaDataModelProperty {
}
