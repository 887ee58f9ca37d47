// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A type offered by a connector, with what a DataSense query may do with it. */
public interface TypeMetaDataModel {

  /** Whether the type may stand in the FROM clause of a DSQL query. */
  boolean isFromCapable();
}
