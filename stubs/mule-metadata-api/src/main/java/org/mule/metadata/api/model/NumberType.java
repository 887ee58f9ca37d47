// Stand-in for outside code: org.mule.metadata.api.model.NumberType, with the members its callers use.
package org.mule.metadata.api.model;

public interface NumberType extends SimpleType {
}
