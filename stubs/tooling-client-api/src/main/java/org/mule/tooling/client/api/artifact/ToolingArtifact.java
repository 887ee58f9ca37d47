// Stand-in for outside code: org.mule.tooling.client.api.artifact.ToolingArtifact, with the members its callers use.
package org.mule.tooling.client.api.artifact;

import org.mule.tooling.client.api.Disposable;

/** An application or domain the client has made from its content, kept until disposed. */
public interface ToolingArtifact extends Disposable {

  String getId();
}
