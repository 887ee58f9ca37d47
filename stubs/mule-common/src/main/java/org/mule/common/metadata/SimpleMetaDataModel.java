// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A value without structure: a string, a number, a date... */
public interface SimpleMetaDataModel extends MetaDataModel {
}
