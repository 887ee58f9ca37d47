// Stand-in for outside code: org.mule.runtime.core.api.config.bootstrap.ArtifactType, with the members its callers use.
package org.mule.runtime.core.api.config.bootstrap;

public enum ArtifactType {
}
