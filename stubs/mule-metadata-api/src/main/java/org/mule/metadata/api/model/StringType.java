// Stand-in for outside code: org.mule.metadata.api.model.StringType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type of strings. */
public interface StringType extends SimpleType {
}
