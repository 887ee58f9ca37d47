// Stand-in for outside code: org.mule.metadata.api.model.DateTimeType, with the members its callers use.
package org.mule.metadata.api.model;

public interface DateTimeType extends SimpleType {
}
