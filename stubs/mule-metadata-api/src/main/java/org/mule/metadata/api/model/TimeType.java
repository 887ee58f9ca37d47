// Stand-in for outside code: org.mule.metadata.api.model.TimeType, with the members its callers use.
package org.mule.metadata.api.model;

public interface TimeType extends SimpleType {
}
