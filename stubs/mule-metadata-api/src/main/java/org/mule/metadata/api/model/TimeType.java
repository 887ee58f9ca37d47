// Stand-in for outside code: org.mule.metadata.api.model.TimeType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type of times. */
public interface TimeType extends SimpleType {
}
