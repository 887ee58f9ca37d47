// Stand-in for outside code: org.mule.runtime.extension.api.property.SinceMuleVersionModelProperty, with the members its callers use.
package org.mule.runtime.extension.api.property;

public interface SinceMuleVersionModelProperty {
}
