// Stand-in for outside code: org.mule.metadata.api.model.NothingType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type of no value at all. */
public interface NothingType extends SimpleType {
}
