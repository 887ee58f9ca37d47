// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A list or array of values of one model. */
public interface ListMetaDataModel extends MetaDataModel {

  MetaDataModel getElementModel();

  boolean isArray();
}
