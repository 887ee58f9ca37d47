// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** What a message holds: its payload and, per scope, its properties. */
public interface MetaData {

  MetaDataModel getPayload();

  MetaDataProperties getProperties(MetaDataPropertyScope scope);
}
