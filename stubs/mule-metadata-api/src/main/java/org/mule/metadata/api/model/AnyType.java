// Stand-in for outside code: org.mule.metadata.api.model.AnyType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type that admits any value. */
public interface AnyType extends SimpleType {
}
