// Stand-in for outside code: org.mule.metadata.api.model.FunctionType, the type of functions.
package org.mule.metadata.api.model;

/** A type of functions. */
public interface FunctionType extends MetadataType {
}
