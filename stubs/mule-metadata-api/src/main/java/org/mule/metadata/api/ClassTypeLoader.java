// Stand-in for outside code: org.mule.metadata.api.ClassTypeLoader, with the members its callers use.
package org.mule.metadata.api;

import org.mule.metadata.api.model.MetadataType;

/** Builds the metadata type of a Java class. */
public interface ClassTypeLoader {

  MetadataType load(Class<?> type);
}
