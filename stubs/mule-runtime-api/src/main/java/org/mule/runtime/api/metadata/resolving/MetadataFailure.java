// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.MetadataFailure, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

public interface MetadataFailure {
}
