// Stand-in for outside code: org.mule.metadata.api.model.StringType, with the members its callers use.
package org.mule.metadata.api.model;

public interface StringType extends SimpleType {
}
