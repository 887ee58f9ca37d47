// Stand-in for outside code: org.mule.runtime.api.value.ResolvingFailure, with the members its callers use.
package org.mule.runtime.api.value;

public interface ResolvingFailure {
}
