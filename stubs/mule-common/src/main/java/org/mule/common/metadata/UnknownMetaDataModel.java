// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A value of which nothing is known. */
public interface UnknownMetaDataModel extends MetaDataModel {
}
