// Stand-in for outside code: org.mule.metadata.api.model.VoidType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type of no result. */
public interface VoidType extends SimpleType {
}
