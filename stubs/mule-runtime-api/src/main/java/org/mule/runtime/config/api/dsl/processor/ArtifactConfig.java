// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.ArtifactConfig, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor;

public interface ArtifactConfig {
}
