// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** The scopes of a message's properties. */
public enum MetaDataPropertyScope {
  INBOUND, OUTBOUND, INVOCATION, SESSION, FLOW, RECORD
}
