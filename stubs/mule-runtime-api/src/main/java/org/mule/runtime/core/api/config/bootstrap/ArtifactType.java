// Stand-in for outside code: org.mule.runtime.core.api.config.bootstrap.ArtifactType, with the members its callers use.
package org.mule.runtime.core.api.config.bootstrap;

/** The kinds of deployable artifacts. */
public enum ArtifactType {
  APP, DOMAIN
}
