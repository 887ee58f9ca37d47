// Stand-in for outside code: the kinds of artifact the runtime deploys.
package org.mule.runtime.api.artifact;

public enum ArtifactType {
  APP, DOMAIN, PLUGIN
}
