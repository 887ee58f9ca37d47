// Stand-in for outside code: org.mule.metadata.api.model.BooleanType, with the members its callers use.
package org.mule.metadata.api.model;

public interface BooleanType extends SimpleType {
}
