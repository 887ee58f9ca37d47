// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** A type a connector offers: its id, the name shown, and its category. */
public interface MetaDataKey extends Comparable<MetaDataKey> {

  String getId();

  String getDisplayName();

  String getCategory();
}
