// Stand-in for outside code: org.mule.metadata.api.model.DateTimeType, with the members its callers use.
package org.mule.metadata.api.model;

/** A type of date-times. */
public interface DateTimeType extends SimpleType {
}
