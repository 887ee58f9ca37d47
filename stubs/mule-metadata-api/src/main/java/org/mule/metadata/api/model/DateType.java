// Stand-in for outside code: org.mule.metadata.api.model.DateType, with the members its callers use.
package org.mule.metadata.api.model;

public interface DateType extends SimpleType {
}
