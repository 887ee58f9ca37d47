// Stand-in for outside code: org.mule.metadata.api.model.BinaryType, with the members its callers use.
package org.mule.metadata.api.model;

public interface BinaryType extends SimpleType {
}
