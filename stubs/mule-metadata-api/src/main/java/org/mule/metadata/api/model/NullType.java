// Stand-in for outside code: org.mule.metadata.api.model.NullType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type whose only value is null. */
public interface NullType extends SimpleType {
}
